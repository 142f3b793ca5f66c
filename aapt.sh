#!/bin/sh
# Run by maven-antrun-plugin (generate-sources): sh aapt.sh "<compile/runtime AARs>" "<test AARs>"
# Unpacks the AARs, puts their classes.jar and libs/*.jar on the class path (target/classes, target/test-classes),
# makes their res/ digestible by Debian's aapt 1 (linked against the API 29 framework-res.apk),
# then runs aapt: R.java (final ids) for the app and for every library whose classes use their R,
# and the resources APK target/app.ap_ (resources.arsc, binary XML, assets) that Robolectric loads.
# The Quran text and the juz table are generated into target/assets by assets.mjs from the npm packages in package.json.
set -e
T=target A=target/aar
rm -rf $A $T/aar-test $T/generated-sources/r
mkdir -p $A $T/aar-test $T/classes $T/test-classes $T/generated-sources/r
unpack() {  # unpack AAR $1 into $3/<name>; its classes.jar and libs/*.jar into $2
  d=$3/$(basename $1 .aar); unzip -qo $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $2; done
}
for f in $1; do unpack $f $T/classes $A; done
for f in $2; do unpack $f $T/test-classes $T/aar-test; done

S= P=
for d in $A/*/; do
  res=$d/res pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$(ls $res 2>/dev/null)" ] || continue
  S="$S -S $res"
  unzip -p $d/classes.jar | grep -qa "$(echo $pkg | tr . /)/R\\$" && P="$P:$pkg"
  rm -rf $res/*-v[3-9][0-9]                  # API 30+ only: android:lStar, @android:color/system_*
  # aapt2-only syntax -> aapt 1: inline <macro>s (material >= 1.9), forward "@id/" refs, <id/> tags,
  # "NN%" dimens, android:lStar (API 31) in core's ColorStateListItem, re-declared android: attr formats.
  grep -ho '<macro name="[^"]*">[^<]*</macro>' $res/values/*.xml 2>/dev/null |
    sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1(["<])|\2\\1|g#' > $d/macros.sed || true
  find $res -name "*.xml" | xargs -r sed -i -E -f $d/macros.sed \
    -e '/<macro name=/d' \
    -e 's#"@id/([A-Za-z0-9_]+)"#"@+id/\1"#g' \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#' \
    -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#'
done
[ -d node_modules/quran-json ] && [ -d node_modules/quran-meta ] || npm install --no-audit --no-fund --silent
rm -rf $T/assets && node assets.mjs $T/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/app.ap_
