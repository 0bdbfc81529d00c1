/*
 * Declares an empty model class with no fields or methods.
 */
package com.briverix.reading.activity.practice.tea.report.bean;

public class ReportDataBeans {

}
