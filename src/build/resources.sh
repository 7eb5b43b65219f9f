#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (main) or
# target/test-classes (test only), and the main ones' resources go with the app's to aapt, which
# writes R (not androidx.core's, which is committed) and the resource APK that Robolectric loads.
set -e
res="-S src/main/res"
packages=""
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -qo "$aar" -d "$dir"
	case $aar in target/aar/main/*) classes=target/classes ;; *) classes=target/test-classes ;; esac
	mkdir -p $classes
	if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $classes; fi
	if [ $classes = target/classes ] && [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
		res="$res -S $dir/res"
		package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
		if [ "$package" != androidx.core ]; then packages="$packages${packages:+:}$package"; fi
	fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J target/generated-sources/r \
	-M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk \
	-F target/resources.ap_
