"""A tiny model for the PyBridgeOperator test, with the interface PyToucanetCompute calls.

Each sample gets an OperationalEvents code by thresholds: hook load below hookload_delta is
in slips (2); otherwise a rotary speed above the entry config's "rpm_min" is rotary
drilling (0); otherwise stationary (14).
"""
import json


class Prediction:

    def __init__(self, entry_config_path, hookload_delta, unit="feet"):
        with open(entry_config_path) as f:
            config = json.load(f)
        self.window_size = int(config["window_size"])
        self.rpm_min = float(config["rpm_min"])
        self.hookload_delta = hookload_delta
        self.unit = unit

    def get_window_size(self):
        return self.window_size

    def run(self, timestamp_list, hd_list, bp_list, bh_list, hl_list, fir_list, rpm_list, rop_list, labels):
        events = []
        for hl, rpm in zip(hl_list, rpm_list):
            if hl < self.hookload_delta:
                events.append(2)
            elif rpm > self.rpm_min:
                events.append(0)
            else:
                events.append(14)
        return timestamp_list, events, events, [1.0] * len(events)
