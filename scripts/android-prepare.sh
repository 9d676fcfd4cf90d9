#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources into R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-res" "$T/generated-res/values"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  dest="$T/classes"
  case "$name" in androidx.test.*) dest="$T/test-classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  case "$name" in androidx.test.*) continue ;; esac
  # androidx holds the same resources as the support library under other packages: its R comes from theirs.
  case "$name" in androidx.*) ;; *) if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# SpeedMeterService shows speed N as the drawable (base id + offset up to 1281): every such id is a drawable.
icons="$T/generated-res/values/speed_icons.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for i in $(seq 1 1281); do
    echo "  <item type=\"drawable\" name=\"speedometer_step$i\">@drawable/speedometer_10</item>"
  done
  echo '</resources>'
} > "$icons"
extra=$(IFS=:; echo "com.Talvovan.speed.meter:${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$T/generated-res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
