#!/bin/bash
# Makes the backend replacement's TLS key (127.0.0.1) and a trust store holding its certificate, once per build dir.
set -e
T=$1
[ -f "$T/backend-trust.p12" ] && exit 0
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1,dns:localhost \
  -keystore "$T/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -file "$T/backend.cer"
keytool -importcert -noprompt -alias backend -file "$T/backend.cer" -keystore "$T/backend-trust.p12" -storetype PKCS12 -storepass changeit
