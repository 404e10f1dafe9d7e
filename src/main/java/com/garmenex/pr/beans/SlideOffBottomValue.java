/*
 * Holds three groups of readings (pump-out, pump-in and a stationary reference), each made of nine
 * nullable Double channels and a long timestamp, and turns them into a flat map of DataPayload
 * records keyed by BCFrictionTestSlideVariables names. Callers fill the groups through setPumpOut,
 * setPumpIn and setStationary, then call process. process first derives absolute differences
 * between the reference group and each pump group, storing them in the pickup and slackoff fields.
 * It then merges three per-group maps into one result. Every entry shares the timestamp and freq
 * passed to process, and a value is emitted only when its field is non-null.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestSlideVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mutable holder whose derived pickup and slackoff fields are written only by process. Each group
 * setter replaces all ten values of its group at once, including with nulls. Results therefore
 * depend on the setters having been called before process.
 */
public class SlideOffBottomValue {
    /**
     * Pump-out group: nine Double channels plus a long timestamp, written together by setPumpOut.
     * A null channel means "not supplied" and suppresses both its own output entry and any
     * difference that needs it.
     */
    private Double pump_Out_Hookload;
    private Double pump_Out_Tension;
    private Double pump_Out_Tension_surface_sub;
    private Double pump_Out_Torque_surface_sub;
    private Double pump_Out_Torque;
    private Double pump_Out_Pressure;
    private Double pump_Out_HoleDepth;
    private Double pump_Out_BitDepth;
    private Double pump_Out_RPM;
    /**
     * Timestamps are primitive long, so "absent" is encoded as 0L rather than null. The process
     * helpers emit a group timestamp only when it is greater than zero.
     */
    private long pump_Out_Timestamp;
    /**
     * Pump-in group, same layout and null rules as the pump-out group, written by setPumpIn and
     * paired with the reference group to form the slackoff differences.
     */
    private Double pump_In_Hookload;
    private Double pump_In_Tension;
    private Double pump_In_Tension_surface_sub;
    private Double pump_In_Torque_surface_sub;
    private Double pump_In_Torque;
    private Double pump_In_Pressure;
    private Double pump_In_HoleDepth;
    private Double pump_In_BitDepth;
    private Double pump_In_RPM;
    private long pump_In_Timestamp;
    /**
     * Reference group written by setStationary. Every pickup and slackoff difference subtracts
     * against these values, so a null reference channel blocks the difference on both sides.
     */
    private Double slideReferenceValue_Hookload;
    private Double slideReferenceValue_Tension;
    private Double slideReferenceValue_Tension_surface_sub;
    private Double slideReferenceValue_Torque_surface_sub;
    private Double slideReferenceValue_Torque;
    private Double slideReferenceValue_Pressure;
    private Double slideReferenceValue_HoleDepth;
    private Double slideReferenceValue_BitDepth;
    private Double slideReferenceValue_RPM;
    private long slideReferenceValue_Timestamp;
    /**
     * Derived pickup values: the absolute difference between the reference and pump-out channels
     * for hookload, tension, both surface-sub channels, torque and pressure. Depth and RPM have no
     * derived counterpart.
     */
    private Double pickup_Slide_Drag_Hookload;
    private Double pickup_Slide_Drag_Tension;
    private Double pickup_Slide_Drag_Tension_surface_sub;
    private Double pickup_Slide_Torque_surface_sub;
    private Double pickup_Slide_Torque;
    private Double pickup_Slide_DeltaP;
    /**
     * Derived slackoff values, computed the same way as the pickup set but from the pump-in group
     * instead of pump-out.
     */
    private Double slackoff_Slide_Drag_Hookload;
    private Double slackoff_Slide_Drag_Tension;
    private Double slackoff_Slide_Drag_Tension_surface_sub;
    private Double slackoff_Slide_Torque_surface_sub;
    private Double slackoff_Slide_Torque;
    private Double slackoff_Slide_DeltaP;

    /**
     * Starts every Double as null and every timestamp as 0L. Until a setter runs, process returns
     * an empty map, because every emit check and every timestamp guard fails.
     */
    public SlideOffBottomValue() {
        this.pump_Out_Hookload = null;
        this.pump_Out_Tension = null;
        this.pump_Out_Tension_surface_sub = null;
        this.pump_Out_Torque_surface_sub = null;
        this.pump_Out_Torque = null;
        this.pump_Out_Pressure = null;
        this.pump_Out_HoleDepth = null;
        this.pump_Out_BitDepth = null;
        this.pump_Out_RPM = null;
        // Zero is the "no timestamp" marker that the process helpers test with > 0L, so a group
        // that was never set adds no timestamp entry.
        this.pump_Out_Timestamp = 0L;
        this.pump_In_Hookload = null;
        this.pump_In_Tension = null;
        this.pump_In_Tension_surface_sub = null;
        this.pump_In_Torque_surface_sub = null;
        this.pump_In_Torque = null;
        this.pump_In_Pressure = null;
        this.pump_In_HoleDepth = null;
        this.pump_In_BitDepth = null;
        this.pump_In_RPM = null;
        this.pump_In_Timestamp = 0L;
        this.slideReferenceValue_Hookload = null;
        this.slideReferenceValue_Tension = null;
        this.slideReferenceValue_Tension_surface_sub = null;
        this.slideReferenceValue_Torque_surface_sub = null;
        this.slideReferenceValue_Torque = null;
        this.slideReferenceValue_Pressure = null;
        this.slideReferenceValue_HoleDepth = null;
        this.slideReferenceValue_BitDepth = null;
        this.slideReferenceValue_RPM = null;
        this.slideReferenceValue_Timestamp = 0L;
        this.pickup_Slide_Drag_Hookload = null;
        this.pickup_Slide_Drag_Tension = null;
        this.pickup_Slide_Drag_Tension_surface_sub = null;
        this.pickup_Slide_Torque_surface_sub = null;
        this.pickup_Slide_Torque = null;
        this.pickup_Slide_DeltaP = null;
        this.slackoff_Slide_Drag_Hookload = null;
        this.slackoff_Slide_Drag_Tension = null;
        this.slackoff_Slide_Drag_Tension_surface_sub = null;
        this.slackoff_Slide_Torque_surface_sub = null;
        this.slackoff_Slide_Torque = null;
        this.slackoff_Slide_DeltaP = null;
    }

    /**
     * Parameter order (hole depth, bit depth, hookload, tension, tension surface sub, torque
     * surface sub, torque, pressure, RPM, timestamp) differs from the field declaration order, so
     * callers must follow this signature. Passing null for a channel clears any earlier value for
     * it.
     */
    public void setPumpOut(Double pump_Out_HoleDepth, Double pump_Out_BitDepth, Double pump_Out_Hookload, Double pump_Out_Tension, Double pump_Out_Tension_surface_sub, Double pump_Out_Torque_surface_sub, Double pump_Out_Torque, Double pump_Out_Pressure, Double pump_Out_RPM, long pump_Out_Timestamp) {
        this.pump_Out_HoleDepth = pump_Out_HoleDepth;
        this.pump_Out_BitDepth = pump_Out_BitDepth;
        this.pump_Out_Hookload = pump_Out_Hookload;
        this.pump_Out_Tension = pump_Out_Tension;
        this.pump_Out_Tension_surface_sub = pump_Out_Tension_surface_sub;
        this.pump_Out_Torque_surface_sub = pump_Out_Torque_surface_sub;
        this.pump_Out_Torque = pump_Out_Torque;
        this.pump_Out_Pressure = pump_Out_Pressure;
        this.pump_Out_RPM = pump_Out_RPM;
        this.pump_Out_Timestamp = pump_Out_Timestamp;
    }

    /**
     * Same contract as setPumpOut, but fills the pump-in group used for the slackoff differences
     * and outputs.
     */
    public void setPumpIn(Double pump_In_HoleDepth, Double pump_In_BitDepth, Double pump_In_Hookload, Double pump_In_Tension, Double pump_In_Tension_surface_sub, Double pump_In_Torque_surface_sub, Double pump_In_Torque, Double pump_In_Pressure, Double pump_In_RPM, long pump_In_Timestamp) {
        this.pump_In_HoleDepth = pump_In_HoleDepth;
        this.pump_In_BitDepth = pump_In_BitDepth;
        this.pump_In_Hookload = pump_In_Hookload;
        this.pump_In_Tension = pump_In_Tension;
        this.pump_In_Tension_surface_sub = pump_In_Tension_surface_sub;
        this.pump_In_Torque_surface_sub = pump_In_Torque_surface_sub;
        this.pump_In_Torque = pump_In_Torque;
        this.pump_In_Pressure = pump_In_Pressure;
        this.pump_In_RPM = pump_In_RPM;
        this.pump_In_Timestamp = pump_In_Timestamp;
    }

    /**
     * Fills the reference group that both the pickup and slackoff differences subtract against,
     * with the same parameter order as the pump setters.
     */
    public void setStationary(Double slideReferenceValue_HoleDepth, Double slideReferenceValue_BitDepth, Double slideReferenceValue_Hookload, Double slideReferenceValue_Tension, Double slideReferenceValue_Tension_surface_sub, Double slideReferenceValue_Torque_surface_sub, Double slideReferenceValue_Torque, Double slideReferenceValue_Pressure, Double slideReferenceValue_RPM, long slideReferenceValue_Timestamp) {
        this.slideReferenceValue_HoleDepth = slideReferenceValue_HoleDepth;
        this.slideReferenceValue_BitDepth = slideReferenceValue_BitDepth;
        this.slideReferenceValue_Hookload = slideReferenceValue_Hookload;
        this.slideReferenceValue_Tension = slideReferenceValue_Tension;
        this.slideReferenceValue_Tension_surface_sub = slideReferenceValue_Tension_surface_sub;
        this.slideReferenceValue_Torque_surface_sub = slideReferenceValue_Torque_surface_sub;
        this.slideReferenceValue_Torque = slideReferenceValue_Torque;
        this.slideReferenceValue_Pressure = slideReferenceValue_Pressure;
        this.slideReferenceValue_RPM = slideReferenceValue_RPM;
        this.slideReferenceValue_Timestamp = slideReferenceValue_Timestamp;
    }

    /**
     * Computes the twelve derived differences and then collects the output maps. The timestamp and
     * freq arguments are copied into every DataPayload. The stored group timestamps are emitted
     * only as separate values and are not used as payload times.
     */
    public Map<String, DataPayload> process(long timestamp, double freq) {
        // Each difference is recomputed only when both inputs are non-null, and the derived field
        // is never reset. If an input becomes null before a later call, the earlier derived value
        // stays and is emitted again.
        if (slideReferenceValue_Hookload != null && pump_Out_Hookload != null) {
            // Example: a reference hookload of 250.0 and a pump-out hookload of 230.5 give
            // pickup_Slide_Drag_Hookload = abs(250.0 - 230.5) = 19.5.
            pickup_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - pump_Out_Hookload);
        }

        if (slideReferenceValue_Tension != null && pump_Out_Tension != null) {
            pickup_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - pump_Out_Tension);
        }

        if (slideReferenceValue_Tension_surface_sub != null && pump_Out_Tension_surface_sub != null) {
            pickup_Slide_Drag_Tension_surface_sub = Math.abs(slideReferenceValue_Tension_surface_sub - pump_Out_Tension_surface_sub);
        }

        if (slideReferenceValue_Torque_surface_sub != null && pump_Out_Torque_surface_sub != null) {
            // Torque and pressure subtract the reference from the pump value, while the drag
            // channels subtract the other way round. Math.abs makes both orders give the same
            // magnitude, for example abs(12.0 - 15.0) = abs(15.0 - 12.0) = 3.0.
            pickup_Slide_Torque_surface_sub = Math.abs(pump_Out_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
        }

        if (slideReferenceValue_Torque != null && pump_Out_Torque != null) {
            pickup_Slide_Torque = Math.abs(pump_Out_Torque - slideReferenceValue_Torque);
        }

        if (slideReferenceValue_Pressure != null && pump_Out_Pressure != null) {
            // Pressure example: a pump-out pressure of 1800.0 against a reference of 1650.0 gives
            // pickup_Slide_DeltaP = 150.0.
            pickup_Slide_DeltaP = Math.abs(pump_Out_Pressure - slideReferenceValue_Pressure);
        }

        // The slackoff block mirrors the pickup block line for line, pairing the reference with
        // the pump-in group instead of pump-out.
        if (slideReferenceValue_Hookload != null && pump_In_Hookload != null) {
            slackoff_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - pump_In_Hookload);
        }

        if (slideReferenceValue_Tension != null && pump_In_Tension != null) {
            slackoff_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - pump_In_Tension);
        }

        if (slideReferenceValue_Tension_surface_sub != null && pump_In_Tension_surface_sub != null) {
            slackoff_Slide_Drag_Tension_surface_sub = Math.abs(slideReferenceValue_Tension_surface_sub - pump_In_Tension_surface_sub);
        }

        if (slideReferenceValue_Torque_surface_sub != null && pump_In_Torque_surface_sub != null) {
            slackoff_Slide_Torque_surface_sub = Math.abs(pump_In_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
        }

        if (slideReferenceValue_Torque != null && pump_In_Torque != null) {
            slackoff_Slide_Torque = Math.abs(pump_In_Torque - slideReferenceValue_Torque);
        }

        if (slideReferenceValue_Pressure != null && pump_In_Pressure != null) {
            slackoff_Slide_DeltaP = Math.abs(pump_In_Pressure - slideReferenceValue_Pressure);
        }

        // The three helper maps are merged in a fixed order (reference, pickup, slackoff). If two
        // helpers ever produced the same key, the later putAll would overwrite the earlier entry.
        Map<String, DataPayload> dataPayloads = new ConcurrentHashMap();
        // The reference helper runs first and does not depend on the derived fields, so its output
        // is the same whether or not any difference was computed.
        dataPayloads.putAll(this.processSlideReferenceVariable(timestamp, freq));
        dataPayloads.putAll(this.processPickupSlideVariable(timestamp, freq));
        dataPayloads.putAll(this.processSlackoffSlideVariable(timestamp, freq));
        // Returns a new map on every call. An empty map means no channel in any group held a
        // value.
        return dataPayloads;
    }

    /**
     * Emits up to nine reference channel values plus the reference timestamp. Each value is turned
     * into text with String.valueOf, so 250.0 becomes "250.0".
     */
    private Map<String, DataPayload> processSlideReferenceVariable(long timestamp, double freq) {
        Map<String, DataPayload> dataPayloads = new ConcurrentHashMap();
        // Each channel is checked on its own, so a partly filled reference group still produces
        // entries for the channels that are present.
        if (this.slideReferenceValue_Hookload != null) {
            // Every payload in this class uses the same trailing arguments ("A", "UNITLESS", freq,
            // true, true); only the key and the value text change from entry to entry.
            dataPayloads.put(BCFrictionTestSlideVariables.HL_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_SwoR.getName(), String.valueOf(this.slideReferenceValue_Hookload), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_Tension != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tn_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_SwoR.getName(), String.valueOf(this.slideReferenceValue_Tension), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_Tension_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TnSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_SwoR.getName(), String.valueOf(this.slideReferenceValue_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_Torque_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TqSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_SwoR.getName(), String.valueOf(this.slideReferenceValue_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_Torque != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tq_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_SwoR.getName(), String.valueOf(this.slideReferenceValue_Torque), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_Pressure != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SPP_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_SwoR.getName(), String.valueOf(this.slideReferenceValue_Pressure), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_HoleDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DVER_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_SwoR.getName(), String.valueOf(this.slideReferenceValue_HoleDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_BitDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DBTM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_SwoR.getName(), String.valueOf(this.slideReferenceValue_BitDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.slideReferenceValue_RPM != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.RPM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_SwoR.getName(), String.valueOf(this.slideReferenceValue_RPM), "A", "UNITLESS", freq, true, true));
        }

        // The timestamp entry is added only after at least one channel entry exists, so a
        // timestamp never appears alone. A group whose timestamp stayed at 0L emits no timestamp
        // even when its channels are present.
        if (!dataPayloads.isEmpty() && this.slideReferenceValue_Timestamp > 0L) {
            // The stored reference timestamp is emitted as text in the value field, while the
            // payload's own time is the timestamp argument passed to process.
            dataPayloads.put(BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName(), String.valueOf(this.slideReferenceValue_Timestamp), "A", "UNITLESS", freq, true, true));
        }

        return dataPayloads;
    }

    /**
     * Builds the pickup map in two parts: first the six derived pickup differences, then the nine
     * raw pump-out channels, followed by the pump-out timestamp.
     */
    private Map<String, DataPayload> processPickupSlideVariable(long timestamp, double freq) {
        Map<String, DataPayload> dataPayloads = new ConcurrentHashMap();
        // These derived fields are non-null only if process, in this call or an earlier one, found
        // both the reference and the pump-out channel present.
        if (this.pickup_Slide_Drag_Hookload != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrHL.getName(), String.valueOf(this.pickup_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
        }

        if (this.pickup_Slide_Drag_Tension != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrTn.getName(), String.valueOf(this.pickup_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
        }

        if (this.pickup_Slide_Drag_Tension_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrTnSS.getName(), String.valueOf(this.pickup_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pickup_Slide_Torque_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaTqSS.getName(), String.valueOf(this.pickup_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pickup_Slide_Torque != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaTq.getName(), String.valueOf(this.pickup_Slide_Torque), "A", "UNITLESS", freq, true, true));
        }

        if (this.pickup_Slide_DeltaP != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaP.getName(), String.valueOf(this.pickup_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
        }

        // Raw pump-out channels are emitted even when no reference exists, so this map can hold
        // measurements without any matching differences.
        if (this.pump_Out_Hookload != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.HL_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_PO.getName(), String.valueOf(this.pump_Out_Hookload), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_Tension != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tn_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_PO.getName(), String.valueOf(this.pump_Out_Tension), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_Tension_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TnSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_PO.getName(), String.valueOf(this.pump_Out_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_Torque_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TqSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_PO.getName(), String.valueOf(this.pump_Out_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_Torque != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tq_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_PO.getName(), String.valueOf(this.pump_Out_Torque), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_Pressure != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SPP_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_PO.getName(), String.valueOf(this.pump_Out_Pressure), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_HoleDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DVER_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_PO.getName(), String.valueOf(this.pump_Out_HoleDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_BitDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DBTM_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_PO.getName(), String.valueOf(this.pump_Out_BitDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_Out_RPM != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.RPM_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_PO.getName(), String.valueOf(this.pump_Out_RPM), "A", "UNITLESS", freq, true, true));
        }

        // The emptiness test also counts the derived entries. A pump-out timestamp can therefore
        // appear when only pickup differences remain from an earlier call and every pump-out
        // channel is now null.
        if (!dataPayloads.isEmpty() && this.pump_Out_Timestamp > 0L) {
            // Example: with the timestamp argument 5000 and a stored pump-out timestamp of 4200,
            // this entry carries time 5000 and the value text "4200".
            dataPayloads.put(BCFrictionTestSlideVariables.PO_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PO_Timestamp.getName(), String.valueOf(this.pump_Out_Timestamp), "A", "UNITLESS", freq, true, true));
        }

        return dataPayloads;
    }

    /**
     * Same structure as the pickup helper, but uses the slackoff differences and the pump-in
     * group.
     */
    private Map<String, DataPayload> processSlackoffSlideVariable(long timestamp, double freq) {
        Map<String, DataPayload> dataPayloads = new ConcurrentHashMap();
        // Slackoff differences use the keys with the SOS prefix, kept apart from the PUS pickup
        // keys so that both sets can sit in the merged result.
        if (this.slackoff_Slide_Drag_Hookload != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrHL.getName(), String.valueOf(this.slackoff_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
        }

        if (this.slackoff_Slide_Drag_Tension != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrTn.getName(), String.valueOf(this.slackoff_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
        }

        if (this.slackoff_Slide_Drag_Tension_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrTnSS.getName(), String.valueOf(this.slackoff_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.slackoff_Slide_Torque_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaTqSS.getName(), String.valueOf(this.slackoff_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.slackoff_Slide_Torque != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaTq.getName(), String.valueOf(this.slackoff_Slide_Torque), "A", "UNITLESS", freq, true, true));
        }

        if (this.slackoff_Slide_DeltaP != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaP.getName(), String.valueOf(this.slackoff_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
        }

        // Raw pump-in channels follow the derived slackoff values and are emitted whenever they
        // are non-null, whether or not a reference exists.
        if (this.pump_In_Hookload != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.HL_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_PI.getName(), String.valueOf(this.pump_In_Hookload), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_Tension != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tn_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_PI.getName(), String.valueOf(this.pump_In_Tension), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_Tension_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TnSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_PI.getName(), String.valueOf(this.pump_In_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_Torque_surface_sub != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.TqSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_PI.getName(), String.valueOf(this.pump_In_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_Torque != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.Tq_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_PI.getName(), String.valueOf(this.pump_In_Torque), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_Pressure != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.SPP_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_PI.getName(), String.valueOf(this.pump_In_Pressure), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_HoleDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DVER_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_PI.getName(), String.valueOf(this.pump_In_HoleDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_BitDepth != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.DBTM_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_PI.getName(), String.valueOf(this.pump_In_BitDepth), "A", "UNITLESS", freq, true, true));
        }

        if (this.pump_In_RPM != null) {
            dataPayloads.put(BCFrictionTestSlideVariables.RPM_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_PI.getName(), String.valueOf(this.pump_In_RPM), "A", "UNITLESS", freq, true, true));
        }

        // As with the other groups, the pump-in timestamp needs both a non-empty map and a value
        // above zero. The default 0L, or any negative value, suppresses it.
        if (!dataPayloads.isEmpty() && this.pump_In_Timestamp > 0L) {
            dataPayloads.put(BCFrictionTestSlideVariables.PI_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PI_Timestamp.getName(), String.valueOf(this.pump_In_Timestamp), "A", "UNITLESS", freq, true, true));
        }

        // The returned map may be empty when neither pump-in values nor slackoff differences
        // exist. The caller's putAll then adds nothing.
        return dataPayloads;
    }
}
