#!/bin/sh
# Build step run by Maven in generate-sources (argument: java.home).
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes, links the
# resources with aapt into target/resources.ap_ and R.java for every package, and builds the native
# library of src/main/cpp into target/native.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native $T/test-aar/classes
pkgs=uk.co.zalnovik.aifbase:uk.co.zalnovik.aifbase_core:uk.co.zalnovik.onlinepromo
res=
for aar in $T/aar/*.aar; do
	d=${aar%.aar}
	rm -rf "$d"
	unzip -q -o "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
	if [ -d "$d/res" ]; then
		# aapt 1 reads only the older form of id declarations
		find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
		res="$res -S $d/res"
	fi
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for aar in $T/test-aar/*.aar; do
	unzip -q -o -p "$aar" classes.jar > $T/test-aar/classes.jar
	unzip -q -o $T/test-aar/classes.jar -d $T/test-aar/classes
done
assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $T/generated-sources/r \
	-M src/main/AndroidManifest.xml -S src/main/res $res $assets \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
if [ -d src/main/cpp ]; then
	g++ -O2 -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $T/native/libonlinepromo.so src/main/cpp/*.cpp
fi
