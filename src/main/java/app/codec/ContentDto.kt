/*
 * Pairs a nullable background with a nullable list of elements.
 */
package app.codec

data class ContentDto(

    @field:G8.b_2("background")
    val background: BackgroundDto?,

    @field:G8.b_2("elements")
    val elements: List<ElementDto>?,
)
