#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars (classes into target/classes or, for test-only
# ones, target/test-classes), then makes R for the app, com.evletor.library and every library
# with resources, and the binary resource table Robolectric loads, with Debian's aapt.
set -euo pipefail
aapt=${1:-/usr/bin/aapt}
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r

unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar); dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # 11: a jar with nothing but META-INF (support-v4 is only a list of dependencies)
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
}

res=(-S src/main/res)
packages=(com.evletor.library)
for aar in $t/aars/main/*.aar; do
    unpack "$aar" $t/classes
    dir=$t/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in $t/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
