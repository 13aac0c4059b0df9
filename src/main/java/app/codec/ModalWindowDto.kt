/*
 * WindowDto subtype with nullable content and a type string defaulting to "modal".
 */
package app.codec

data class ModalWindowDto(

    @field:G8.b_2("content")
    val content: ContentDto?,

    @field:G8.b_2("\$type")
    val type: String = "modal",

) : WindowDto()
