#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources (with the fixes Debian's aapt needs) to aapt, which writes every R and the
# resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r
res=() pkgs=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=("[^"]*")/<item type="id" name=\1/g;
    s/<attr format="[^"]*" (name="android:)/<attr \1/g; s/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.valvirix.sactin.jbpsnettikulam"
