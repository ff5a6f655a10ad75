#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to AAR_DIR, puts their
# classes into the build's classes (Maven puts no AAR on a class path), then has aapt make R (and
# ActionBarSherlock's R) from the app's res and ActionBarSherlock's res, and the resource package
# that Robolectric reads.
# Usage: android-resources.sh AAR_DIR CLASSES_DIR GEN_DIR RESOURCES_APK FRAMEWORK_RES_APK
set -e
AAR_DIR=$1 CLASSES=$2 GEN=$3 APK=$4 FRAMEWORK=$5
for aar in actionbarsherlock photoview monitor; do
    rm -rf "$AAR_DIR/$aar"
    unzip -q "$AAR_DIR/$aar.aar" -d "$AAR_DIR/$aar"
done
mkdir -p "$CLASSES" "$GEN"
(cd "$CLASSES" && jar xf "$AAR_DIR/actionbarsherlock/classes.jar" && jar xf "$AAR_DIR/photoview/classes.jar")
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res -S "$AAR_DIR/actionbarsherlock/res" \
    -A src/main/assets --auto-add-overlay --extra-packages com.actionbarsherlock -I "$FRAMEWORK" -F "$APK"
