package com.hihonor.detectrepair.detectionengine.listener;

/**
 * description the test result callback interface is used to receive test results
 *
 *
 */
public interface TaskListenerInterface {
    /**
     * description after the test starts, this interface will be called back immediately.
     *
     * @param name item name
     */
    void onTestBegin(String name);

    /**
     * description after the test is complete, this interface will be called back immediately.
     *
     * @param isAllPassed whether all tests are passed, true:all of the tests are passed
     */
    void onTestComplete(boolean isAllPassed);
}
