#!/usr/bin/env bash
# Stand-in for the chat server, which is not had here: serves its image downloads,
# GET /api/post/image/<name>, over HTTPS on port 4000 from the files in stubs/api/post/image/.
# Each start makes a fresh self-signed certificate for chat-server.example in target/tls/, and
# target/tls/trust.p12, which the tests' JVM trusts (see argLine in pom.xml).
cd "$(dirname "$0")"
tls=../target/tls
mkdir -p $tls && rm -f $tls/trust.p12
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=chat-server.example \
    -addext subjectAltName=DNS:chat-server.example -keyout $tls/key.pem -out $tls/cert.pem
keytool -importcert -noprompt -alias chat-server -file $tls/cert.pem -keystore $tls/trust.p12 \
    -storetype PKCS12 -storepass changeit
exec python3 -c '
import http.server, ssl, sys
server = http.server.ThreadingHTTPServer(("127.0.0.1", 4000), http.server.SimpleHTTPRequestHandler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(sys.argv[1] + "/cert.pem", sys.argv[1] + "/key.pem")
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()' $tls
