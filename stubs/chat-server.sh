#!/usr/bin/env bash
# Stand-in for the chat server, which is not had here: serves its image downloads,
# GET /api/post/image/<name>, on port 4000 from the files in stubs/api/post/image/.
exec python3 -m http.server 4000 --bind 127.0.0.1 --directory "$(dirname "$0")"
