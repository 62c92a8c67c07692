#!/usr/bin/env bash
# Compiles the app's resources with those of the Android libraries (unpacked by the aar module):
# R classes for the app and for each library package go to <target>/generated-sources/r, the
# resource package to <target>/resources.ap_, and Robolectric's test_config.properties points at
# it and at the manifest.
set -euo pipefail
main=$1 target=$2 libs=$3
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() pkgs=()
for lib in "$libs"/*/; do
    [ -d "$lib/res" ] || continue
    res+=(-S "$lib/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=cn.jaltevex.smartSealForHS10
PROPS
