#!/usr/bin/env bash
# android-build.sh TARGET_DIR APP_PACKAGE ANDROID_ALL_JAR   (run by the pom in generate-sources)
set -euo pipefail
T=$(realpath -m "$1"); PKG=$2; ANDROID_ALL=$3; BASE=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
NEW_FRAMEWORK_ATTRS="lStar:float"   # name:format of android: attrs newer than API 29 that res uses
die() { echo "android-build.sh: $*" >&2; exit 1; }
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  [ "$(id -u)" = 0 ] || die "run as root: apt-get install -y aapt android-framework-res"
  export DEBIAN_FRONTEND=noninteractive; apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null
fi
[ -f "$ANDROID_ALL" ] || die "no android-all jar: $ANDROID_ALL"
rm -rf "$T/aar" "$T/generated-sources/r" "$T/android-ext" "$T/aapt1-type-pins" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
shopt -s nullglob

res_args=(); pkgs=()
unpack() { # AAR, classes destination, main|test
  local d="$T/aar/$(basename "$1" .aar)" dest=$2 j x s pkg has_res=0
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    x="$d/unpacked"; rm -rf "$x"; unzip -q -o "$j" -d "$x"
    rm -rf "$x/META-INF/MANIFEST.MF" "$x/module-info.class" "$x/META-INF/versions"
    for s in "$x"/META-INF/services/*; do # append, do not overwrite, service files
      mkdir -p "$dest/META-INF/services"; cat "$s" >> "$dest/META-INF/services/${s##*/}"; rm "$s"
    done
    cp -a "$x/." "$dest/"; rm -rf "$x"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2's <id name="x"/> shorthand -> the <item type="id"> form aapt1 reads
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res"); has_res=1
  fi
  # R class for every main AAR package; for test-only AARs only if they bring res
  if [ -n "$pkg" ] && [ "$pkg" != "$PKG" ] && { [ "$3" = main ] || [ $has_res = 1 ]; }; then pkgs+=("$pkg"); fi
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes" main; done
for a in "$T"/aars/test/*.aar; do unpack "$a" "$T/test-classes" test; done

# android-ext.apk: package "android" (id 0x01) with only the newer attrs, at their ids in android-all
ext="$T/android-ext"; mkdir -p "$ext/res/values"
consts=$(javap -constants -cp "$ANDROID_ALL" 'android.R$attr')
{ echo '<resources>'
  for nf in $NEW_FRAMEWORK_ATTRS; do
    n=${nf%%:*}; id=$(sed -n "s/.* int $n = \([0-9]*\);/\1/p" <<<"$consts")
    [ -n "$id" ] || die "android.R.attr.$n not in $ANDROID_ALL"
    printf '<attr name="%s" format="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$n" "${nf#*:}" "$n" "$id"
  done
  echo '</resources>'; } > "$ext/res/values/attrs.xml"
echo '<manifest package="android"/>' > "$ext/AndroidManifest.xml"
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext/android-ext.apk"

# aapt1 aborts ("First type is not attr!") if type 0x01 holds anything but attr. When public.xml puts
# attr elsewhere, pin every other type present to a free type id, leaving 0x01 empty.
declare -A tid=() used=()
for f in "$BASE"/src/main/res/values*/*.xml; do
  while read -r t h; do tid[$t]=$h; used[$((16#$h))]=1; done < <(grep -oE '<public [^>]*>' "$f" |
    sed -nE 's/.*type="([a-z]+)".*id="0x7f([0-9a-fA-F]{2})[0-9a-fA-F]{4}".*/\1 \2/p')
done
pin_res=()
if [ -n "${tid[attr]:-}" ] && [ "${tid[attr]}" != 01 ]; then
  all_res=("$BASE/src/main/res"); for ((i = 1; i < ${#res_args[@]}; i += 2)); do all_res+=("${res_args[i]}"); done
  types=$(for r in "${all_res[@]}"; do
      for s in "$r"/*/; do s=$(basename "$s"); echo "${s%%-*}"; done
      cat /dev/null "$r"/values*/*.xml | grep -oE '<(attr|bool|color|dimen|drawable|integer|string|style|plurals|array|string-array|integer-array|fraction|declare-styleable|enum|flag)[[:space:]/>]|<item[^>]*[[:space:]]type="[a-z]+"' || true
      if grep -rqF '@+id/' "$r"; then echo id; fi
    done | sed -E 's/^<item.*type="([a-z]+)"$/\1/; s/^<([a-z-]+).*/\1/; s/^(string|integer)-array$/array/; s/^declare-styleable$/attr/; s/^(enum|flag)$/id/' |
    grep -vx values | sort -u)
  mkdir -p "$T/aapt1-type-pins/values"; next=2
  { echo '<resources>'
    for t in $types; do
      [ -z "${tid[$t]:-}" ] || continue
      while [ -n "${used[$next]:-}" ]; do next=$((next + 1)); done; used[$next]=1
      echo "<item type=\"$t\" name=\"aapt1_type_pin\">@null</item>"
      printf '<public type="%s" name="aapt1_type_pin" id="0x7f%02x0000"/>\n' "$t" "$next"
    done
    echo '</resources>'; } > "$T/aapt1-type-pins/values/pins.xml"
  pin_res=(-S "$T/aapt1-type-pins")
fi

assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
# app res first (first -S wins); "ResourceType W" lines come from the android-ext lookups, harmless
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${pin_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" -I "$ext/android-ext.apk" -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -F "$T/resources.ap_" 2> >(grep -v -e '^ResourceType W' -e '^$' >&2)

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$BASE/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PKG" \
  > "$T/test-classes/com/android/tools/test_config.properties"
