#!/bin/bash
# Generates the app's R (final ids), the libraries' R classes and the resource package (.ap_) with Debian's aapt.
set -e
B=$1; T=$2
RES=(-S "$B/src/main/res")
for d in "$T"/aars/*/res; do [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && RES+=(-S "$d"); done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
mkdir -p "$T/generated-sources/r" "$T/r-txt"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
java "$B/build/GenLibR.java" "$T"
