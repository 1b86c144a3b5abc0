#!/usr/bin/env bash
# Stand-in for the signage box's Wi-Fi: BaseApp.getWifiMac looks for an interface named wlan…,
# which the box has and this machine may not. Where none exists, this adds one as a veth pair
# (needs root and iproute2) and brings it up, so that it gets a link-local address and Java's
# NetworkInterface lists it: the app's own MAC lookup then finds it.
set -euo pipefail
if ! ip -o link show | grep -q ': wlan'; then
    ip link add wlan0 type veth peer name wlan0p
    echo "stubs/wlan.sh: added wlan0 (a veth pair) as the box's Wi-Fi stand-in"
fi
if ip -o link show wlan0p >/dev/null 2>&1; then
    ip link set wlan0p up
    ip link set wlan0 up
fi
