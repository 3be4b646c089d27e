#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support AARs onto the class paths, compiles
# src/main/res with Debian's aapt into target/resources.ap_, then moves attr and anim to the type
# ids that the hand-written R.java uses (SwapTypes.java), checking R.java against the table.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
res=(-S src/main/res)
pkgs=()
unpack() { # AAR, class folder
    local d=$T/aar/${1#$T/aars/}
    d=${d%.aar}
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi; done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for a in $(find $T/aars/main -name '*.aar' | sort); do unpack "$a" $T/classes; done
main_pkgs=$(IFS=:; echo "${pkgs[*]}")
main_res=("${res[@]}")
for a in $(find $T/aars/test -name '*.aar' | sort); do unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${main_res[@]}" --extra-packages "$main_pkgs" \
    -J $T/generated-sources/aapt -F $T/resources.ap_
rm -f $T/generated-sources/aapt/com/alsaza/easy_scan/R.java
java build/SwapTypes.java $T/resources.ap_ $T/generated-sources/aapt src/main/java/com/alsaza/easy_scan/R.java
