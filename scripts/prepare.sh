#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AndroidX/material AARs that
# copy-dependencies put in target/aar, puts their classes on the class path
# (target/classes), makes the R classes with Debian's aapt and writes the
# configuration through which Robolectric finds the app's resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
out_r="${R_OUT:-$target/generated-sources/r}"
apk="${APK_OUT:-$target/resources.ap_}"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar-x" "$target/classes" "$out_r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt (version 1) does not know the <id name="x"/> tag.
        if [ -d "$dir/res/values" ]; then
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
        fi
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(cn.rongcloud.rce io.rong.imkit io.rong.remotecontrol io.rongcloud.moment)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$base/stubs/res" "${res_args[@]}" \
    -I "$framework" -J "$out_r" --extra-packages "$extra" -F "$apk"

[ -n "${R_OUT:-}" ] && exit 0
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.edu.evlario.nbc
PROPS
