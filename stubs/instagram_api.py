#!/usr/bin/env python3
"""Stand-in for the Instagram sign-in service and stories feed that the app calls (not the real
service): password, two-factor and Facebook-token sign-in, and the stories tray of the users that
the signed-in user follows, all read from instagram_data.json beside this file.

    python3 stubs/instagram_api.py --port 8765 [--data FILE]

Listens on 127.0.0.1; point the app at it with -Dinstagram.api=http://127.0.0.1:8765/api/v1/
"""
import argparse
import json
import os
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs


class Service:
    def __init__(self, data, base):
        self.users = data["users"]
        self.base = base
        self.pending = {}  # two-factor identifier -> username

    def user(self, key, value):
        return next((u for u in self.users if str(u.get(key)) == str(value)), None)

    def signed_in(self, user):
        return 200, {"status": "ok", "logged_in_user": {
            "pk": user["pk"], "username": user["username"], "full_name": user["full_name"],
            "profile_pic_url": self.base + user["profile_pic_url"]}}

    def login(self, form):
        user = self.user("username", form.get("username"))
        if user is None:
            return fail("The username you entered doesn't belong to an account.")
        if user["password"] != form.get("password"):
            return fail("The password you entered is incorrect.")
        if "two_factor" in user:
            identifier = uuid.uuid4().hex
            self.pending[identifier] = user["username"]
            number = user["two_factor"]["phone_number"]
            return 400, {"status": "fail", "two_factor_required": True, "two_factor_info": {
                "two_factor_identifier": identifier,
                "obfuscated_phone_number": "*" * (len(number) - 4) + number[-4:]}}
        return self.signed_in(user)

    def two_factor_login(self, form):
        username = self.pending.get(form.get("two_factor_identifier"))
        user = self.user("username", username)
        if user is None or username != form.get("username"):
            return fail("This two-factor sign-in has expired. Please sign in again.")
        if user["two_factor"]["code"] != form.get("verification_code"):
            return fail("Please check the security code and try again.")
        del self.pending[form["two_factor_identifier"]]
        return self.signed_in(user)

    def facebook_login(self, form):
        user = self.user("fb_token", form.get("fb_access_token")) if form.get("fb_access_token") else None
        if user is None:
            return fail("Facebook sign-in failed.")
        return self.signed_in(user)

    def reels_tray(self, user_id):
        user = self.user("pk", user_id)
        if user is None:
            return fail("login_required")
        tray = []
        for pk in user["follows"]:
            followed = self.user("pk", pk)
            if followed and followed.get("stories"):
                tray.append({
                    "id": str(followed["pk"]),
                    "user": {k: followed[k] for k in ("pk", "username", "full_name")}
                    | {"profile_pic_url": self.base + followed["profile_pic_url"]},
                    "items": [dict(item, url=self.base + item["url"]) for item in followed["stories"]]})
        return 200, {"status": "ok", "tray": tray}


def fail(message):
    return 400, {"status": "fail", "message": message}


class Handler(BaseHTTPRequestHandler):
    service = None

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        routes = {"/api/v1/accounts/login/": self.service.login,
                  "/api/v1/accounts/two_factor_login/": self.service.two_factor_login,
                  "/api/v1/fb/facebook_signup/": self.service.facebook_login}
        if self.path in routes:
            self.reply(*routes[self.path](form))
        else:
            self.reply(404, {"status": "fail", "message": "not found"})

    def do_GET(self):
        if self.path == "/api/v1/feed/reels_tray/":
            self.reply(*self.service.reels_tray(self.headers.get("X-User-Id")))
        else:
            self.reply(404, {"status": "fail", "message": "not found"})

    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "instagram_data.json"))
    args = parser.parse_args()
    with open(args.data) as f:
        data = json.load(f)
    Handler.service = Service(data, "http://127.0.0.1:%d" % args.port)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
