#!/usr/bin/env bash
# Maven runs this in generate-sources: it unpacks the AndroidX AARs (their classes onto the class
# path, their resources beside the app's) and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for f in "$t"/aar-test/*.aar; do
  name=$(basename "$f" .aar)
  d="$t/aar/$name"
  mkdir -p "$d"
  (cd "$d" && jar xf "../../../$f")
  # Robolectric's own AARs go to the tests only, the app's to the app.
  if [ -f "$t/aar-main/$name.aar" ]; then out="$t/classes"; else out="$t/test-classes"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
  done
  if [ -d "$d/res" ] && [ -f "$t/aar-main/$name.aar" ]; then
    # aapt1 reads no <id name="x"/>: write it as an item.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
