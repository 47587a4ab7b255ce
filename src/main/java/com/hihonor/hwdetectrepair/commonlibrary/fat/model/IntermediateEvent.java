/*
 * Evaluates a non-leaf node of a fault tree from the children held by its gate. check asks the
 * gate for a deduced status and then decides whether to adopt it; because isCareObservable returns
 * false, only the observable branch runs. An unobservable event takes the deduced status, while an
 * observable one keeps its own result and only logs a mismatch. reset restores FALSE down the
 * whole subtree, and findBasicEventById searches the subtree depth-first through the gates.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Optional;

/**
 * Intermediate Event
 *
 */
public class IntermediateEvent extends Event {
    private static final String TAG = "IntermediateEvent";
    private static final String BACKSLASH = "\"";
    private Gate mGate;

    public IntermediateEvent() {
        mIsObservable = true;
        mResult = EventStatus.FALSE;
    }

    public Gate getGate() {
        return mGate;
    }

    public void setGate(Gate gate) {
        this.mGate = gate;
    }

    /**
     * check Intermediate event
     */
    @Override
    public void check() {
        // With no gate there are no children to evaluate, so the current result is left unchanged.
        if (mGate == null) {
            return;
        }

        // The gate evaluates its children first (OrGate calls check on each child), so evaluation
        // recurses to the leaves before this node decides.
        EventStatus checkResult = mGate.check();
        if (isCareObservable()) {
            checkIgnoreObservable(checkResult);
        } else {
            checkByObservable(checkResult);
        }
    }

    private boolean isCareObservable() {
        // If it is configured whether to query the observable states
        return false;
    }

    private void checkByObservable(EventStatus checkResult) {
        // Only an unobservable event adopts the deduced status. An observable event that is TRUE
        // stays TRUE even when the children deduce FALSE, and the mismatch is only logged.
        if (!mIsObservable) {
            Log.d(TAG, getId() + " is not observale. Deduced result is :" + checkResult);
            setResult(checkResult);
            return;
        }
        logDetails(checkResult);
    }

    private void checkIgnoreObservable(EventStatus checkResult) {
        // An existing TRUE or INTERMEDIATE_TRUE is never overwritten by the gate's result.
        if (this.mResult.isError()) {
            return;
        }
        this.mResult = checkResult;
    }

    private void logDetails(EventStatus checkResult) {
        if (checkResult == EventStatus.FALSE && mResult == EventStatus.TRUE) {
            Log.i(TAG, BACKSLASH + getId() + "\" is checked as true individually. Although "
                    + "all of its children are not able to judge.");
        }
        if (checkResult == EventStatus.TRUE && mResult == EventStatus.FALSE) {
            Log.i(TAG, BACKSLASH + getId() + "\" is false while its children's duduced result is " + "true");
        }
    }

    /**
     * Reset the attribute value of {@link Event} recursively from the root node.
     */
    @Override
    public void reset() {
        // FALSE matches the constructor's starting value, so a reset subtree looks freshly built.
        mResult = EventStatus.FALSE;
        if (mGate != null) {
            mGate.reset();
        }
    }

    /**
     * Find basic event by id
     *
     * @param eventId id of basic event
     * @return Optional<BasicEvent>
     */
    public Optional<BasicEvent> findBasicEventById(String eventId) {
        return findBasicEvent(eventId, this);
    }

    private Optional<BasicEvent> findBasicEvent(String eventId, IntermediateEvent intermediateEvent) {
        if (TextUtils.isEmpty(eventId)) {
            return Optional.empty();
        }

        if (intermediateEvent == null || intermediateEvent.getGate() == null
                || intermediateEvent.getGate().getEvents().size() == 0) {
            return Optional.empty();
        }
        Gate gate = intermediateEvent.getGate();
        List<Event> menu = gate.getEvents();
        // The search is depth-first in list order, so the first match found at any depth wins and
        // any later duplicate id is never returned.
        for (Event event : menu) {
            if (event instanceof BasicEvent && eventId.equals(event.getId())) {
                return Optional.of((BasicEvent) event);
            }
            if (event instanceof IntermediateEvent) {
                Optional<BasicEvent> isexisted = findBasicEvent(eventId, (IntermediateEvent) event);
                if (isexisted.isPresent()) {
                    return isexisted;
                }
            }
        }
        return Optional.empty();
    }
}
