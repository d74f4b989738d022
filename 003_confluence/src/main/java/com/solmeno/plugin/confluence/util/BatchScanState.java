/*
 * Tracks a scan over spaces for convertible diagrams: space counts, one result list per diagram
 * tool, further counters, the latest log text and a state flag. The counters change one step at a
 * time through the report methods. Progress is recomputed only when setCurrentProgress is called,
 * so it must follow changes to the space counts to stay current. BatchConversionReport reads the
 * counts and lists back, and toString returns the whole object as JSON.
 */
package com.solmeno.plugin.confluence.util;

import com.solmeno.plugin.confluence.search.SolmenoSearchResult;
import com.solmeno.plugin.confluence.transform.ConvertibleDiagramScanner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BatchScanState {

    private Integer totalSpaces = 0;

    private Integer scannedSpacesCount = 0;

    /**
     * Holds one entry per found diagram; the scan report prints the list size as the count.
     */
    private List<SolmenoSearchResult> drawIoDiagrams = new ArrayList<>();

    private List<SolmenoSearchResult> lucidChartDiagrams = new ArrayList<>();

    private Integer spacesContainingConvertibleDiagrams = 0;

    private Integer diagramsInPersonalSpaces = 0;

    private Integer currentProgress = 0;

    private String currentScanningLog = "";

    private StateStatus currentState = StateStatus.INIT;

    private String startDateTime = "";

    private String exceptionMessage = "";

    public Integer getTotalSpaces() {
        return totalSpaces;
    }

    public void setTotalSpaces(Integer totalSpaces) {
        this.totalSpaces = totalSpaces;
    }

    public Integer getScannedSpaces() {
        return scannedSpacesCount;
    }

    /**
     * Adds one to the scanned-space count; currentProgress stays stale until setCurrentProgress
     * runs.
     */
    public void reportScannedSpaces() {
        this.scannedSpacesCount++;
    }

    public void setScannedSpaces(Integer scannedSpacesCount) {
        this.scannedSpacesCount = scannedSpacesCount;
    }

    public List<SolmenoSearchResult> getDrawIoDiagrams() {
        return drawIoDiagrams;
    }

    public void reportDrawIoDiagram(SolmenoSearchResult solmenoSearchResult) {
        this.drawIoDiagrams.add(solmenoSearchResult);
    }

    public List<SolmenoSearchResult> getLucidChartDiagrams() {
        return lucidChartDiagrams;
    }

    public void reportLucidChartDiagrams(SolmenoSearchResult solmenoSearchResult) {
        this.lucidChartDiagrams.add(solmenoSearchResult);
    }

    public Integer getSpacesContainingConvertibleDiagrams() {
        return spacesContainingConvertibleDiagrams;
    }

    public void reportSpacesContainingConvertibleDiagrams() {
        this.spacesContainingConvertibleDiagrams++;
    }

    public Integer getDiagramsInPersonalSpaces() {
        return diagramsInPersonalSpaces;
    }

    public void reportDiagramsInPersonalSpaces() {
        this.diagramsInPersonalSpaces++;
    }

    public Integer getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Integer division rounds down: 3 of 8 spaces gives 300 / 8 = 37. A total of 0 yields 0%
     * instead of dividing. Reaching exactly 100 also marks the scan DONE, and nothing here moves
     * the state back afterwards.
     */
    public void setCurrentProgress() {
        if(totalSpaces != 0){
            currentProgress = (scannedSpacesCount*100)/totalSpaces;
        } else {
            currentProgress = 0;
        }

        if (currentProgress == 100) {
            currentState = StateStatus.DONE;
        }
    }

    public String getCurrentScanningLog() {
        return currentScanningLog;
    }

    /**
     * Copies a snapshot of the scanner's shared static builder; anything appended to it later
     * shows only after the next call.
     */
    public void updateCurrentScanningLog() {
        this.currentScanningLog = ConvertibleDiagramScanner.stringBuilder.toString();
    }

    public StateStatus getCurrentState() {
        return currentState;
    }

    public void setCurrentState(StateStatus currentState) {
        this.currentState = currentState;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String dateTime) {
        this.startDateTime = dateTime;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * Gson writes every field, including both diagram lists and the log text, so the JSON grows
     * with the number of diagrams found.
     */
    @Override
    public String toString(){
        return new Gson().toJson(this);
    }
}
