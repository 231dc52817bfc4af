#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under TARGET/aars, puts their classes on the class paths and
# runs Debian's aapt over the app's resources and theirs: R classes for the app and for each
# library package, and the resource apk that Robolectric loads.
# Usage: android-resources.sh TARGET PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
target=$1 package=$2 framework=$3

unpack() { # unpack AAR_DIR UNPACK_DIR CLASSES_DIR
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$2/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip answers 11 where a jar has no META-INF to leave out.
            if [ -e "$jar" ]; then
                unzip -qq -o "$jar" -x 'META-INF/*' -d "$3" || [ $? -eq 11 ]
            fi
        done
    done
}
unpack "$target/aars/main" "$target/aar" "$target/classes"
unpack "$target/aars/test" "$target/aar-test" "$target/test-classes"

res_args=() packages=()
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

# Robolectric finds the app through these three keys.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=$package
PROPS
