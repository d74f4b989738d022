package com.solmeno.plugin.confluence.util;

import com.solmeno.plugin.confluence.jobs.SolmenoMassConverterJob;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class BatchConversionState {
    /**
     * Messages start as an empty list, so addMessage works without calling setMessages first.
     */
    private List<String> messages = new ArrayList<>();
    private String conversionLogs = "";

    private List<BatchStartPageObject> todo = new ArrayList<BatchStartPageObject>();

    /**
     * The counters are boxed Integers. The increments in the report methods unbox and rebox them.
     */
    private Integer total = 0;

    private Integer done = 0;

    private Integer skipped = 0;

    private Integer failed = 0;
    private StateStatus currentState = StateStatus.INIT;

    private List<String> selectedSpaces = new ArrayList<>();

    private String startDateTime = "";

    private String expectCompletion = "";

    private String doneTime = "";

    private ConversionStatus conversionState = ConversionStatus.STARTED;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public BatchConversionState() {}

    public BatchConversionState(List<BatchStartPageObject> batchPageObjects, Integer diagramCount, SolmenoProduct product, List<String> selectedSpaces){
        this.todo = batchPageObjects;
        this.total = diagramCount;
        // Expected completion is now plus AVG_TIME_FOR_CONVERTING_DIAGRAM seconds per diagram. For
        // example, 50 diagrams add 50 times that average.
        LocalDateTime expectCompletion = LocalDateTime.now().plusSeconds(SolmenoMassConverterJob.AVG_TIME_FOR_CONVERTING_DIAGRAM * diagramCount);
        // "hh" with "a" is a 12-hour clock with AM/PM. This pattern has no comma after the date,
        // unlike the one in setDoneTime.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a");
        this.expectCompletion = expectCompletion.format(formatter);
        this.selectedSpaces = selectedSpaces;
    }

    /**
     * Every report method increments done. So done always equals successes plus failures plus
     * skips, and success is never stored separately.
     */
    public void reportSuccess() {
        done++;
    }

    public void reportFailed() {
        done++;
        failed++;
    }

    public void reportSkipped() {
        done++;
        skipped++;
    }

    /**
     * Retrieve pending operations for batch conversion process.
     *
     * @return List<BatchStartPageObject>
     */
    public List<BatchStartPageObject> getTodo() {
        return todo;
    }

    /**
     * Set the pending operations for batch conversion.
     */
    public void setTodo(ArrayList<BatchStartPageObject> todo) {
        this.todo = todo;
    }

    /**
     * Get the total number of operations to be done for batch conversion.
     *
     * @return total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * Set the total number of operations to be done for batch conversion.
     *
     * @param total -int
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Retrieve the number of operations already done for batch conversion.
     *
     * @return done -Integer
     */
    public Integer getDone() {
        return done;
    }

    /**
     * Set the number of operations already done for batch conversion.
     *
     * @param done -int
     */
    public void setDone(int done) {
        this.done = done;
    }

    /**
     * Retrieve the number of operations skipped for batch conversion.
     *
     * @return skipped -Integer
     */
    public Integer getSkipped() {
        return skipped;
    }

    /**
     * Set the number of operations skipped for batch conversion.
     *
     * @param skipped -int
     */
    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }

    /**
     * Retrieve the number of operations failed for batch conversion.
     *
     * @return failed -Integer
     */
    public Integer getFailed() {
        return failed;
    }

    /**
     * Set the number of operations failed for batch conversion.
     *
     * @param failed -int
     */
    public void setFailed(int failed) {
        this.failed = failed;
    }


    public String getConversionLogs() {
        return conversionLogs;
    }

    /**
     * A null stream leaves the current logs unchanged. A non-null stream replaces them, decoded as
     * UTF-8.
     */
    public void setConversionLogs(ByteArrayOutputStream conversionLogs) {
        if (conversionLogs != null) {
            this.conversionLogs = conversionLogs.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the live list, so changes by the caller affect this state and its JSON.
     */
    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void addMessage(String message) {
        this.messages.add(message);
    }


    public StateStatus getCurrentState() {
        return currentState;
    }

    public void setCurrentState(StateStatus state) {
        this.currentState = state;
    }

    public List<String> getSelectedSpaces(){
        return selectedSpaces;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String dateTime) {
        this.startDateTime = dateTime;
    }

    /**
     * Appends the finish line directly to the logs with no separator. A later setConversionLogs
     * call would replace the logs, including this line.
     */
    public void setDoneTime(){
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy, hh:mm:ss a");
        this.doneTime = LocalDateTime.now().format(formatter);
        this.conversionLogs += String.format("Process finished. %s", this.doneTime);
    }

    public String getDoneTime(){
        return doneTime;
    }

    public void setConversionState(ConversionStatus conversionState){
        this.conversionState = conversionState;
    }

    public ConversionStatus getConversionState(){
        return conversionState;
    }

    public void setExpectCompletion(String expectCompletion){
        this.expectCompletion = expectCompletion;
    }
}
