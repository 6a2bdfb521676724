#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy put the AARs in target/aars.
# Puts every AAR's classes into target/classes, links all resources with aapt2 into
# target/app.ap_ (read by Robolectric) and writes R.java into target/generated-sources/r.
set -e
T=target
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r
pkgs=
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    # API 31+ resources need a newer framework-res.apk than the API 29 one Debian ships.
    rm -rf "$d"/res/*-v3[0-9]*
    [ -f "$d/res/values/values.xml" ] && sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$d/res/values/values.xml"
    aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
  fi
  [ -s "$d/R.txt" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  --custom-package com.rk.yantra --extra-packages "${pkgs#:}" \
  -o $T/app.ap_ $(for z in $T/flat/*.zip; do [ $z = $T/flat/app.zip ] || echo -R $z; done) -R $T/flat/app.zip
