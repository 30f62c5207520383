#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, and packages the app's resources with the AARs' ones
# into the resource table that Robolectric loads (Debian's aapt, against Debian's framework-res).
# The app's R.java files are sources; R is written only for the AARs' packages.
# usage: resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
build=$1 framework=$2
aars=$build/aars
for f in "$build"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  if [ -d "$d/res" ]; then
    # aapt (v1) reads ids declared as <item type="id">, not the newer <id> tag; framework-res (API 29) has no lStar
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar"\s*/>##g' {} +
  fi
done
args=() pkgs=()
for d in "$aars"/*/; do
  case $d in */monitor-*) continue ;; esac
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$build/aapt-r" && mkdir -p "$build/aapt-r" "$build/generated-sources/r"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  -I "$framework" -F "$build/resources.apk" -J "$build/aapt-r"
# Debian's aapt writes one R.java whatever the packages: copy it into each AAR package that reads its own R
for p in "${pkgs[@]}"; do
  mkdir -p "$build/generated-sources/r/${p//.//}"
  sed "s/^package .*;/package $p;/" "$build/aapt-r/R.java" > "$build/generated-sources/r/${p//.//}/R.java"
done
