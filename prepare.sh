# Runs before compilation: links the compilable sources into target/src-build and makes R with Debian's aapt.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
# Sources: src/main/java minus the files of pending-sources.txt and the two decompiled copies of R
rm -rf $T/src-build; cp -al src/main/java $T/src-build
rm -f $T/src-build/com/bridezo/pcapandroid/core/R\$drawable.java $T/src-build/com/bridezo/pcapandroid/pcfinancialplanning/R\$dimen.java
grep -v '^\s*\(#\|$\)' pending-sources.txt | sed "s#^#$T/src-build/#" | xargs -r rm -f
# AARs: classes (with META-INF) into target/classes, resources to aapt
S=""; P=""
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo ../../../$a classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ]; then
    grep -rlZ '<id ' $d/res | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
OWN=com.bridezo.pcapandroid.core:com.bridezo.pcapandroid.pcfinancialplanning:com.bridezo.pcapandroid.pcinvestmentcheckup:com.bridezo.pcapandroid.pcempowermtr:com.bridezo.pcapandroid.pcempowerprofile
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}:$OWN" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalromex.Pcap\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
