#!/bin/sh
# Called by the pom (exec-maven-plugin, phase generate-sources) from ${basedir}.
# Needs: aapt, android-framework-res (apt), unzip. Unpacks the AARs that
# maven-dependency-plugin copied and makes R.java and the resource APK.
set -eu
command -v aapt >/dev/null || { echo "needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_MANIFEST=src/main/AndroidManifest.xml
EXTRA_PKGS=kr.co.welletro.eco_epub3_module:com.talsara.xsync20.android

mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=""; pkgs=$EXTRA_PKGS
if [ -d src/main/res ]; then res="-S src/main/res"; fi
for aar in $T/aar/main/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
for aar in $T/aar/test/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes
done

aapt package -f -m --auto-add-overlay \
  -M $APP_MANIFEST $res -A src/main/assets \
  -I $FRAMEWORK \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
