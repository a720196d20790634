#!/bin/sh
# Build step run by Maven (antrun, generate-sources): puts the classes of the AAR libraries on the class path and
# builds R and the resource table (target/resources.ap_, read by Robolectric) with Debian's aapt.
set -e
T=target/aar
mkdir -p target/classes target/generated-sources/r $T/res
for a in $T/main/*.aar; do
  unzip -qo -p "$a" classes.jar > $T/c.jar && { unzip -qo $T/c.jar -d target/classes -x 'META-INF/*' || true; }
  unzip -qo "$a" 'res/*' -d "$T/res/$(basename "$a" .aar)" 2>/dev/null || true
done
unzip -qo $T/main/*pulltorefresh*.apklib -d $T/ptr
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/ptr/res -S $T/res/com.diegocarloslima.fgelv-0.1.2/res -S $T/res/com.android.support.support-compat-28.0.0/res \
  --extra-packages com.handmark.pulltorefresh.library:com.diegocarloslima.fgelv.lib:android.support.compat \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F target/resources.ap_
# The first commit holds its own Manifest.java; aapt's copy would be a duplicate class.
rm -f target/generated-sources/r/com/belrovik/oneconference/Manifest.java
