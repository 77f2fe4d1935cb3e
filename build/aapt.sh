#!/usr/bin/env bash
# Unpacks the support AARs copied by Maven (classes to the class path, res/ to aapt) and runs
# Debian's aapt to make R for com.neo and each AAR package, and the resource apk that Robolectric
# reads (target/resources.ap_).
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r

unpack() { # aar dir, class output
    for aar in "$1"/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        mkdir -p "$d"
        (cd "$d" && jar xf "$OLDPWD/$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$2" && jar xf "$OLDPWD/$j"); fi
        done
        if [ -d "$d/res" ] && [ "$2" = "$t/classes" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
res=()
pkgs=()
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes
rm -rf $t/classes/META-INF $t/test-classes/META-INF

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
