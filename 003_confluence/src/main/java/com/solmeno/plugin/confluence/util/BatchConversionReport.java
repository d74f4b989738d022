/*
 * Renders batch conversion progress and batch scan progress as plain-text reports.
 * formatReportData reads counts from a BatchConversionState and builds either a log snapshot or a
 * results report with the user's feedback. formatScanLogsData does the same for a BatchScanState.
 * Neither method keeps state, so one instance can serve any number of calls.
 */
package com.solmeno.plugin.confluence.util;

public class BatchConversionReport {


    /**
     * Null feedback selects the log-download layout, which adds a progress percentage. Non-null
     * feedback selects the results layout, which adds the answer and the star rating.
     * reportMessage is appended unchanged under "Log:".
     */
    public String formatReportData(BatchConversionFeedbackData detailedreportData, BatchConversionState conversionState, String reportMessage) {
        // Calculate Indexed Diagram Count
        int indexedDiagramCount = conversionState.getDone() - (conversionState.getFailed() + conversionState.getSkipped());

        StringBuilder formattedReportData = new StringBuilder();
        formattedReportData.append("----------------------------------------\n");

        if (detailedreportData == null) {
            formattedReportData.append("|        Batch Conversion Logs     |\n");
        } else {
            formattedReportData.append("|        Conversion Results       |\n");
        }

        formattedReportData.append("---------------------------------------\n");
        formattedReportData.append("\n");
        formattedReportData.append("Conversion summary -").append(" ").append(conversionState.getStartDateTime()).append("\n");
        formattedReportData.append("\n");
        formattedReportData.append("Total Diagrams: " + conversionState.getTotal()).append("\t\t");
        // Success is derived rather than stored: done counts every finished diagram, including
        // failures and skips, so done 10, failed 2 and skipped 1 print as Success: 7.
        formattedReportData.append("Success: " + indexedDiagramCount).append("\t\t");
        formattedReportData.append("Failures: " + conversionState.getFailed()).append("\t\t");
        formattedReportData.append("Skipped: " + conversionState.getSkipped()).append("\n");
        formattedReportData.append("\n");

        if (detailedreportData == null) {
            // Math.round yields a whole number, which is stored as a double and so prints with one
            // decimal: done 3 of total 8 gives 37.5, which rounds to 38 and prints as "38.0%".
            double conversionPercentage = Math.round(((double) conversionState.getDone() / conversionState.getTotal()) * 100.0);
            formattedReportData.append("Conversion Progress at which the logs are downloaded: ").append(conversionPercentage).append("%").append("").append("\n");
        }

        formattedReportData.append("Log:\n");
        formattedReportData.append(reportMessage).append("\n");
        formattedReportData.append("\n");

        if (detailedreportData != null) {
            formattedReportData.append("Describe your experience with the conversion process.\n");
            formattedReportData.append("Include any issues or aspects you were dissatisfied with.\n");
            formattedReportData.append("Answer: " + detailedreportData.getUserFeedbackInput()).append("\n");
            formattedReportData.append("\n");

            StringBuilder starsBuilder = new StringBuilder();
            // One asterisk per rating point, so a rating of 4 prints "****"; a rating of zero or
            // below leaves nothing after the label.
            for (int i = 0; i < detailedreportData.getUserRating(); i++) {
                starsBuilder.append("*");
            }
            formattedReportData.append("Rate the conversion process: ").append(starsBuilder).append("\n");

            formattedReportData.append("\n");
            formattedReportData.append("-------------------------------------------------\n");
            formattedReportData.append("Thank you for your feedback!\n");
        }

        formattedReportData.append("Please send the downloaded report to support@vendor.example for further assistance.\n");

        String summary = formattedReportData.toString();
        return summary;
    }

    /**
     * Reads the state as it stands at call time. The progress shown is the integer percent last
     * stored by setCurrentProgress, so it is only as fresh as that call.
     */
    public String formatScanLogsData(BatchScanState scanState, String scanLogs){
        StringBuilder formattedReportData = new StringBuilder();
        formattedReportData.append("-----------------------------------\n");
        formattedReportData.append("|       Batch Scan Logs     |\n");
        formattedReportData.append("-----------------------------------\n");
        formattedReportData.append("\n");
        formattedReportData.append("Scan Summary -").append(" ").append(scanState.getStartDateTime()).append("\n");
        formattedReportData.append("\n");
        formattedReportData.append("Current scan Progress at which the logs are downloaded: ").append(scanState.getCurrentProgress()).append("%").append("\n");
        formattedReportData.append("\n");
        formattedReportData.append("Total Spaces: " + scanState.getTotalSpaces()).append("\t\t");
        formattedReportData.append("Scanned Spaces: " + scanState.getScannedSpaces()).append("\n");
        formattedReportData.append("\n");
        // These totals are the sizes of the collected result lists, not separate counters.
        formattedReportData.append("Total Draw.io Diagram Found: " + scanState.getDrawIoDiagrams().size()).append("\t\t");
        formattedReportData.append("Total Lucidchart Diagram Found: " + scanState.getLucidChartDiagrams().size()).append("\n");
        formattedReportData.append("\n");
        formattedReportData.append("Log:\n");
        formattedReportData.append(scanLogs).append("\n");
        formattedReportData.append("\n");
        formattedReportData.append("-------------------------------------------------\n");
        formattedReportData.append("Please send the downloaded report to support@vendor.example for further assistance.\n");

        String summary = formattedReportData.toString();
        return summary;
    }
}
