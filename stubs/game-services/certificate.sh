#!/bin/bash
# Makes the game-services stand-in's self-signed certificate for every name in ../hosts (and
# 127.0.0.1): game-services.p12 (key, for the stand-in) and trust.p12 (the certificate, which the
# test run trusts through -Djavax.net.ssl.trustStore). Run it again after adding a host.
set -euo pipefail
cd "$(dirname "$0")"
san=$(grep -v '^#' ../hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep -v '^$' | sed 's/^/dns:/' | paste -sd, -)
rm -f game-services.p12 trust.p12 game-services.crt
keytool -genkeypair -keystore game-services.p12 -storetype PKCS12 -storepass game-services -alias game-services \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=game-services stand-in" -ext "san=${san},ip:127.0.0.1" >/dev/null
keytool -exportcert -keystore game-services.p12 -storepass game-services -alias game-services -file game-services.crt >/dev/null
keytool -importcert -noprompt -keystore trust.p12 -storetype PKCS12 -storepass game-services -alias game-services \
  -file game-services.crt >/dev/null
rm -f game-services.crt
