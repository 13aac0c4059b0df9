// Stand-in for the RuStore review SDK's ReviewInfo (not served): the app the flow is for.
package ru.rustore.sdk.review.model

data class ReviewInfo(val applicationId: String)
