#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res for aapt) and runs aapt once:
# R for the manifest package, the game packages and every library package, plus the resources APK
# that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; out=$target/aar; mkdir -p "$out" "$target/classes" "$target/test-aar-classes"

packages=()
resdirs=()
for aar in "$aars"/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      # aapt (v1) reads no aapt2-only forms: fix them
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E 's#android:lStar="[^"]*"##g' {} +
    fi
    if [ -f "$aars/main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-aar-classes; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
    done
    rm -rf "$dest/META-INF/versions"
    touch "$dir/.done"
  fi
  if [ -f "$aars/main/$name.aar" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  fi
done

gen=$target/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s:' "${packages[@]}")cn.weltalia.app.no.war:com.app.brain.num.match:com.ew.nativead.card:com.selvinor.common
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# core reads this field on SDK 31 and up; aapt (API 29) has no android:lStar
for r in $(grep -l 'int\[\] ColorStateListItem=' -r "$gen"); do
  grep -q 'ColorStateListItem_android_lStar' "$r" ||
    sed -i -E 's#^(\s*)public static final int ColorStateListItem_lStar=(.*)#&\n\1public static final int ColorStateListItem_android_lStar=\2#' "$r"
done
