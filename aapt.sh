#!/bin/sh -e
# Unpack the AARs fetched into target/aar, put their classes into target/classes, and build
# target/resources.ap_ (for Robolectric) plus the libraries' R classes with Debian's aapt (aapt1).
cd target
mkdir -p classes gen
for a in aar/*.aar; do unzip -qo $a -d ${a%.aar}; done
for j in aar/*.jar aar/*/classes.jar aar/*/libs/*.jar; do unzip -qo $j -d classes; done
# aapt1 knows neither <id name="x"/> nor the API 31 attribute android:lStar (androidx.core)
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/' aar/*/res/values/values.xml
S=$(for d in aar/*/res; do printf ' -S %s' $d; done)
P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:)
# --custom-package: the app's own R is hand-written (ids pinned by res/values/public.xml), so
# aapt writes no com.obvivia.rangefinder.R; --extra-packages writes an R for every library package.
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J gen \
  --custom-package androidx.core --extra-packages $P
javac -nowarn -d classes $(find gen -name R.java)
