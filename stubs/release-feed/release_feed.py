#!/usr/bin/env python3
"""Stand-in for the release feed of the update check: the GitHub REST API endpoint
GET https://api.github.com/repos/{owner}/{repo}/releases/latest, which App.Update.UpdateHelper
reads. No machine here reaches the internet, so this serves on 127.0.0.1 a release JSON of the same
shape, read from a file on every request, so that a run can change the release while it serves.

    python3 stubs/release-feed/release_feed.py [--file latest.json] [--port 0] [--stop-on-stdin-eof]

--file  the release JSON to serve (default: latest.json beside this script); missing gives 404 as
        the real API does for a repository without releases
--port  the port to listen on; 0 (default) lets the system choose a free one
--stop-on-stdin-eof  also stop when standard input closes (for tests that start it as a child)

The first line on standard output is the link to give the app, for example
    java ... -Dapp.update.link=http://127.0.0.1:40123/repos/example-dev/Music-Player/releases/latest
Any path ending in /releases/latest is served. SIGTERM or SIGINT stops it cleanly (exit code 0).
"""
import argparse
import os
import signal
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def main():
    parser = argparse.ArgumentParser(description="stand-in release feed (releases/latest)")
    parser.add_argument("--file", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "latest.json"))
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--stop-on-stdin-eof", action="store_true")
    args = parser.parse_args()
    feed = os.path.abspath(args.file)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            path = self.path.split("?", 1)[0].rstrip("/")
            body = None
            if path.endswith("/releases/latest"):
                try:
                    with open(feed, "rb") as f:
                        body = f.read()
                except OSError:
                    body = None
            if body is None:
                self.send(404, b'{"message": "Not Found", "status": "404"}')
            else:
                self.send(200, body)

        def send(self, code, body):
            self.send_response(code)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *a):
            sys.stderr.write("release-feed: " + (fmt % a) + "\n")

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True

    def stop(*_):
        # shutdown() waits for serve_forever, so it must run on another thread
        threading.Thread(target=server.shutdown, daemon=True).start()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    if args.stop_on_stdin_eof:
        threading.Thread(target=lambda: (sys.stdin.buffer.read(), stop()), daemon=True).start()

    print("http://127.0.0.1:%d/repos/example-dev/Music-Player/releases/latest" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
