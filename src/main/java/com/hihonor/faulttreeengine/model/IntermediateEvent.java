package com.hihonor.faulttreeengine.model;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.List;
import java.util.Optional;

/**
 *
 * Intermediate event of the fault tree, whose result is deduced from its gate.
 *
 */
public class IntermediateEvent extends Event {
    /**
     * Tag
     */
    private static final String TAG = "IntermediateEvent";

    /**
     * A double-quote character, used to wrap event ids in the log lines below.
     */
    private static final String BACKSLASH = "\"";

    /**
     *
     * The gate which this intermediate event connected to.
     */
    private Gate mGate;


    /**
     * Constructor for Intermediate
     */
    public IntermediateEvent() {
        // A new intermediate event starts non-observable with result FALSE. reset() restores only the
        // result, not observability.
        mIsObservable = false;
        mResult = EventStatus.FALSE;
    }

    /**
     * Getter for gate
     *
     * @return gate as Gate entity.
     */
    public Gate getGate() {
        return mGate;
    }

    /**
     * Setter for gate
     *
     * @param gate Gate Entity.
     */
    public void setGate(Gate gate) {
        this.mGate = gate;
    }

    @Override
    public void check() {
        // An event with no gate keeps whatever result it already holds.
        if (mGate == null) {
            return;
        }
        // Evaluating the gate first makes every child below it compute its result.
        EventStatus gateResult = mGate.check();
        if (isCareObservable()) {
            checkIgnoreObservable(gateResult);
        } else {
            checkByObservable(gateResult);
        }
    }

    private boolean isCareObservable() {
        // Always false, so check() always takes the checkByObservable path.
        return false;
    }

    private void checkByObservable(EventStatus gateResult) {
        // Only non-observable events take the deduced gate result. Observable events keep their
        // own result, and a disagreement is only logged.
        if (!mIsObservable) {
            Log.d(TAG, getId() + " is not observale. Deduced result is :" + gateResult);
            setResult(gateResult);
        } else {
            logDetails(gateResult);
        }
    }

    private void checkIgnoreObservable(EventStatus gateResult) {

        // An error result already set on this event is never overwritten by the gate result.
        if (mResult.isError()) {
            return;
        } else {
            mResult = gateResult;
        }
    }

    private void logDetails(EventStatus gateResult) {

        // Logs only; neither branch changes mResult.
        if (gateResult == EventStatus.FALSE && mResult == EventStatus.TRUE) {
            Log.i(TAG,
                    BACKSLASH + getId() + BACKSLASH
                            + " is checked as true individually. Although all of its "
                            + "children are not able to judge.");
        }
        // observable alarm could override children's status.
        if (gateResult == EventStatus.TRUE && mResult == EventStatus.FALSE) {
            Log.i(TAG, BACKSLASH + getId()
                    + BACKSLASH + " is false while its children's duduced result is true");
        }
    }

    /**
     * Reset the gate node.
     */
    @Override
    public void reset() {
        // Clears this node back to FALSE before resetting the whole subtree under its gate.
        mResult = EventStatus.FALSE;
        if (mGate != null) {
            mGate.reset();
        }
    }

    /**
     * Find basic event tree node by id
     *
     * @param id of node to be found
     * @return Optional<BasicEvent>
     */
    public Optional<BasicEvent> findBasicEventById(String id) {
        // Searches only beneath this event's gate; this event itself is never matched.
        return findBasicEvent(id, this);
    }

    /**
     * find basic event tree node
     *
     * @param id basicevent id provided
     * @param event Intermediate event provided
     * @return BasicEvent returns basic event
     */
    private Optional<BasicEvent> findBasicEvent(String id, IntermediateEvent event) {
        // A null or empty id never matches.
        if (TextUtils.isEmpty(id)) {
            return Optional.empty();
        }
        if (event != null && event.getGate() != null) {
            List<Event> eventList = event.getGate().getEvents();
            if (eventList.size() == 0) {
                return Optional.empty();
            }
            // Depth-first in child order, so the first BasicEvent with the id wins when ids
            // repeat.
            for (Event childEvent : eventList) {
                if (childEvent instanceof BasicEvent) {
                    if (id.equals(childEvent.getId())) {
                        return Optional.of(((BasicEvent) childEvent));
                    }
                    continue;
                }
                // Children of any other Event type are skipped, so ids under them are not reached.
                if (childEvent instanceof IntermediateEvent) {
                    Optional<BasicEvent> intermediateOption = findBasicEvent(id,
                            (IntermediateEvent) childEvent);
                    if (intermediateOption.isPresent()) {
                        return intermediateOption;
                    }
                    continue;
                }

            }
        }
        return Optional.empty();

    }
}
