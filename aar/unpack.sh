#!/usr/bin/env bash
# Unpacks each AAR copied to <target>/aars: its classes (classes.jar and libs/*.jar) into
# <target>/classes, its res/ and AndroidManifest.xml into <target>/aar-res/<aar name>/.
set -euo pipefail
target=$1
rm -rf "$target/aar-res" "$target/aar-tmp"
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    tmp="$target/aar-tmp/$name"
    mkdir -p "$tmp" "$target/aar-res/$name"
    unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    cp "$tmp/AndroidManifest.xml" "$target/aar-res/$name/"
    if [ -d "$tmp/res" ]; then cp -r "$tmp/res" "$target/aar-res/$name/"; fi
done
rm -rf "$target/aar-tmp" "$target/classes/META-INF"
