/*
 * Two report forms, for post comments and article comments, each posting to its own report path
 * when submitted.
 */
package com.app.youzhuang.viewmodels

class CommunityViewModel : AppViewModel() {
    val reportCommentForm = ReportForm()
    val commentReportSaveSuccess = reportCommentForm.request("community/comment/report")

    val reportArticleCommentForm = ReportForm()
    val reportArticleCommentFormSuccess = reportArticleCommentForm.request("article/comment/report")
}
