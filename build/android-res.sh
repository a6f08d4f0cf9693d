#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars, puts their
# classes on the class path (target/classes), and runs Debian's aapt over src/main/res and the AARs' res,
# making the R sources and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; R=$T/generated-sources/r
rm -rf "$A" "$R" "$T/resources.ap_"; mkdir -p "$A" "$R" "$T/classes"
S=(); P=()
for aar in "$T"/aars/*/*.aar; do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' \
      'META-INF/*.DSA' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 refuses <id/> tags and format= on android: attrs, and API 29 has no android:lStar
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr [^>]*name="android:/ s| format="[^"]*"||' {} +
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
packages=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" -J "$R" \
  --extra-packages "$packages:com.landarix.base:com.zhihu.matisse" -F "$T/resources.ap_" | grep -v '^Invalid ID 0x00000000.$' || true
test -f "$T/resources.ap_"
