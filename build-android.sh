#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, turns src/main/aidl into Java and lets aapt make R and the resource package.
set -e
FRAMEWORK="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aidl
RES=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" classes.jar 'res/*' -d "$dir" 2>/dev/null || true
        case "$name" in
            androidx.test.*) dest=$T/test-classes ;;
            *) dest=$T/classes ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$dest"
    fi
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
done
find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl --lang=java -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I "$FRAMEWORK" -F $T/resources.ap_
# The tests' resource package: the same resources plus src/test/assets.
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/test/assets -I "$FRAMEWORK" -F $T/test-resources.ap_
