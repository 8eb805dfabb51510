package com.torvinor.framework.module.report

/**
 * One reported event is the UploadContent it is sent as. Events are told apart by identity, so a
 * batch removes exactly the events it posted.
 */
typealias ReportEntity = UploadContent
