/*
 * Holds nullable horizontal and vertical gravity values as raw strings.
 */
package app.codec

data class GravityDto(

    @field:G8.b_2("horizontal")
    val horizontal: String?,

    @field:G8.b_2("vertical")
    val vertical: String?,
)
