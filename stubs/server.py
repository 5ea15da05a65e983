#!/usr/bin/env python3
"""Stand-in for the author licensing server that the app talks to; in-memory, for local runs and tests.

Usage: python3 stubs/server.py PORT [--client-version V] [--client-url U] [--client-note N] [--client-force]
Listens on 127.0.0.1 only; email codes are printed to stdout as `EMAIL_CODE <email> <purpose> <code>`.
/author/api and /admin/api answer {"ok": true, "data": ...} or {"ok": false, "error": {"code", "message"}}
with a 4xx status; the client endpoints under /api/v2 always answer HTTP 200, with integer error codes.
"""
import argparse, base64, hashlib, hmac, json, re, secrets, string, sys, threading, traceback
from collections import defaultdict, namedtuple
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from itertools import count
from types import SimpleNamespace
from urllib.parse import parse_qs, unquote, urlsplit

APP_LIMIT, CODE_TTL, MAX_AVATAR = 3, timedelta(minutes=10), 2 * 1024 * 1024
CHARSETS = {"alnum": string.ascii_uppercase + string.digits, "digits": string.digits,
            "letters": string.ascii_uppercase, "hex": "0123456789ABCDEF"}
APP_BOOLS = ("self_unbind", "unbind_require_same_ip", "unbind_release_slot", "web_unbind", "login_require_same_ip",
             "bind_device", "heartbeat_enabled", "pause_on_card_ban", "pause_on_app_disabled", "force_update")
APP_INTS = {"max_devices": (1, 1000), "unbind_cooldown_hours": (0, 8760), "heartbeat_interval": (10, 86400)}
APP_TEXTS = {"status": 16, "version": 32, "device_mode": 32, "ip_bind_level": 16, "update_version": 32,
             "update_url": 512, "update_note": 2000}
CLIENT_VERSION = {"version": "1.0", "url": "", "note": "", "force": False}

LOCK, SEQ, BATCH_SEQ = threading.RLock(), defaultdict(lambda: count(1)), count(1)
ACCOUNTS, SESSIONS, CODES, NOTICES, APPS, CARDS, DEVICES, LOGS, VARIABLES, ANNOUNCEMENTS = ({} for _ in range(10))
ROUTES = []
Raw = namedtuple("Raw", "body content_type")


class ApiError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message


class ClientError(ApiError):
    def __init__(self, code, message):
        super().__init__(200, code, message)


def fail(status, code, message):
    raise ApiError(status, code, message)

def need(condition, status, code, message):
    if not condition:
        fail(status, code, message)

def now():
    return datetime.now().replace(microsecond=0)

def iso(t):
    return t.isoformat() if t else ""

def nid(kind):
    return next(SEQ[kind])

def text(body, key, limit=200, required=None):
    value = "" if body.get(key) is None else str(body[key]).strip()
    need(value or not required, 400, "BAD_INPUT", required)
    need(len(value) <= limit, 400, "BAD_INPUT", f"{key} 长度不能超过 {limit}")
    return value

def integer(body, key, lo, hi, default=None):
    value = body.get(key)
    if value is None or value == "":
        return default
    try:
        value = int(value)
    except (TypeError, ValueError):
        fail(400, "BAD_INPUT", f"{key} 必须是整数")
    need(lo <= value <= hi, 400, "BAD_INPUT", f"{key} 必须在 {lo} 到 {hi} 之间")
    return value

def flag(value):
    return value.strip().lower() in ("1", "true", "yes", "on") if isinstance(value, str) else bool(value)

def mask(key):
    return (key[:4] + "****" + key[-4:] if len(key) > 8 else key[:1] + "****" + key[-1:]) if key else ""

def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + "$" + hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 20000).hex()

def check_password(password, stored):
    return hmac.compare_digest(hash_password(str(password or ""), stored.split("$", 1)[0]), stored)

def new_password(body):
    password = str(body.get("password") or "")
    need(10 <= len(password) <= 128, 400, "WEAK_PASSWORD", "密码长度需为 10-128 位")
    return password

def email_field(body, free_for=False):
    email = text(body, "email", 254, "请填写邮箱")
    need(re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email), 400, "BAD_EMAIL", "邮箱格式不正确")
    taken = any(a["email"].lower() == email.lower() and a is not free_for for a in ACCOUNTS.values())
    need(free_for is False or not taken, 409, "EMAIL_TAKEN", "该邮箱已被其他账号使用")
    return email

def issue_code(email, purpose):
    code = f"{secrets.randbelow(10 ** 6):06d}"
    CODES[(email.lower(), purpose)] = (code, now() + CODE_TTL)
    print(f"EMAIL_CODE {email} {purpose} {code}", flush=True)
    return {"sent": True, "expires_in": int(CODE_TTL.total_seconds())}

def take_code(email, purpose, code):
    entry = CODES.get((email.lower(), purpose))
    need(code and entry and entry[1] >= now() and hmac.compare_digest(entry[0].encode(), code.encode()),
         400, "BAD_EMAIL_CODE", "邮箱验证码错误或已过期")
    del CODES[(email.lower(), purpose)]

def route(method, pattern, kind="auth"):
    def register(fn):
        ROUTES.append((method, re.compile(pattern), kind, fn))
        return fn
    return register

def owned(table, oid, acct, label):
    item = table.get(int(oid))
    need(item and item["owner"] == acct["id"], 404, "NOT_FOUND", f"{label}不存在")
    return item

def on_item(method, pattern, table, label):
    def register(fn):
        route(method, pattern)(lambda req, oid: fn(req, owned(table, oid, req.acct, label)))
        return fn
    return register

def app_by_key(acct, app_id):
    need(app_id, 400, "BAD_INPUT", "缺少 app_id")
    app = next((a for a in APPS.values() if a["app_id"] == app_id and a["owner"] == acct["id"]), None)
    need(app, 404, "APP_NOT_FOUND", "应用不存在")
    return app

def app_filter(req):
    return app_by_key(req.acct, req.query["app_id"]) if req.query.get("app_id") else None

def newest(table, acct, app=None):
    rows = [r for r in table.values() if r["owner"] == acct["id"] and (app is None or r["app"] == app["id"])]
    return sorted(rows, key=lambda r: r["id"], reverse=True)

def listing(req, items, always_items=False):
    if not always_items and "page_size" not in req.query:
        return items
    size, page = integer(req.query, "page_size", 1, 1000, 20), integer(req.query, "page", 1, 10 ** 6, 1)
    return {"items": items[(page - 1) * size:page * size], "total": len(items), "page": page, "page_size": size}

def plain(row, *times):
    return {k: (iso(v) if k in times else v) for k, v in row.items() if k not in ("owner", "app")}

def live_bindings(field, oid):
    return [d for d in DEVICES.values() if d[field] == oid and d["status"] != "unbound"]

def session_json(acct, sess):
    admin = {k: acct[k] for k in ("id", "username", "display_name", "email", "balance", "card_quota",
                                  "checkin_points", "membership_expires_at")}
    return {"admin": admin | {"has_avatar": acct["avatar"] is not None}, "csrf_token": sess["csrf"],
            "unread_notices": sum(1 for n in newest(NOTICES, acct) if not n["read"]),
            "app_count": len(newest(APPS, acct)), "app_limit": APP_LIMIT}

def app_json(app):
    return {k: v for k, v in app.items() if k not in ("owner", "public_key")} | {
        "card_count": sum(1 for c in CARDS.values() if c["app"] == app["id"]),
        "device_count": len(live_bindings("app", app["id"])),
        "transport": {"public_key": app["public_key"]}, "created_at": iso(app["created_at"])}

def remaining_seconds(card):
    if card["kind"] == "count":
        return None
    if not card["expires_at"]:
        return card["duration_hours"] * 3600
    return max(0, int((card["expires_at"] - (card["paused_at"] or now())).total_seconds()))

def card_json(card):
    app = APPS[card["app"]]
    return {k: v for k, v in card.items() if k not in ("owner", "app", "paused_at")} | {
        "app_id": app["app_id"], "app_name": app["name"], "key_mask": mask(card["key"]),
        "device_count": len(live_bindings("card_id", card["id"])), "expires_at": iso(card["expires_at"]),
        "activated_at": iso(card["activated_at"]), "created_at": iso(card["created_at"]),
        "paused": card["paused_at"] is not None, "remaining_seconds": remaining_seconds(card)}

def device_json(dev):
    card = CARDS.get(dev["card_id"])
    return plain(dev, "first_seen_at", "last_seen_at") | {
        "binding_id": dev["id"], "app_id": APPS[dev["app"]]["app_id"], "key_mask": mask(card["key"]) if card else "",
        "has_card": card is not None, "can_ban": True, "can_unbind": dev["status"] == "active"}


# Author account: /author/api

def new_session(req, acct):
    sid = secrets.token_urlsafe(24)
    SESSIONS[sid] = {"account": acct["id"], "csrf": secrets.token_urlsafe(24)}
    req.cookies.append(f"aegis_author_sid={sid}; Path=/; HttpOnly; SameSite=Lax")
    return session_json(acct, SESSIONS[sid])

def add_notice(acct, kind, title, content):
    n = nid("notice")
    NOTICES[n] = {"id": n, "owner": acct["id"], "title": title, "content": content, "kind": kind, "read": False,
                  "created_at": now()}

@route("POST", r"/author/api/email/send", "public")
def email_send(req):
    purpose = text(req.body, "purpose", 16)
    need(purpose in ("register", "login", "reset"), 400, "BAD_PURPOSE", "不支持的验证码用途")
    return issue_code(email_field(req.body, None if purpose == "register" else False), purpose)

@route("POST", r"/author/api/register", "public")
def register(req):
    b = req.body
    username = text(b, "username", 32, "请填写用户名")
    need(re.fullmatch(r"[A-Za-z0-9_.\-]{3,32}", username), 400, "BAD_USERNAME",
         "用户名需为 3-32 位字母、数字、下划线、点或短横线")
    need(all(a["username"].lower() != username.lower() for a in ACCOUNTS.values()),
         409, "USERNAME_TAKEN", "用户名已被占用")
    email = email_field(b, None)
    need(str(b.get("password") or "") == str(b.get("confirm_password") or ""),
         400, "PASSWORD_MISMATCH", "两次输入的密码不一致")
    password = new_password(b)
    take_code(email, "register", text(b, "email_code", 16))
    acct = {"id": nid("account"), "username": username, "display_name": text(b, "display_name", 64) or username,
            "email": email, "password": hash_password(password), "balance": 0, "card_quota": 100,
            "checkin_points": 0, "membership_expires_at": None, "avatar": None, "checkins": {}}
    ACCOUNTS[acct["id"]] = acct
    add_notice(acct, "welcome", "欢迎加入", f"{acct['display_name']}，欢迎使用作者后台，新账号赠送 100 张卡密额度。")
    add_notice(acct, "manual", "接入手册",
               "请阅读接入手册：客户端用 /api/v2/client-info 获取公告与更新，用 /api/v2/verify 验证卡密。")
    return new_session(req, acct)

@route("POST", r"/author/api/login", "public")
def login(req):
    username, code = text(req.body, "username", 254), text(req.body, "email_code", 16)
    acct = next((a for a in ACCOUNTS.values() if a["username"].lower() == username.lower()), None)
    need(acct and check_password(req.body.get("password"), acct["password"]),
         400, "BAD_CREDENTIALS", "用户名或密码错误")
    if code:
        take_code(acct["email"], "login", code)
    return new_session(req, acct)

@route("POST", r"/author/api/logout", "auth-nocsrf")
def logout(req):
    SESSIONS.pop(req.sid, None)
    req.cookies.append("aegis_author_sid=; Path=/; Max-Age=0")
    return {}

@route("GET", r"/author/api/me")
def me(req):
    return session_json(req.acct, SESSIONS[req.sid])

@route("POST", r"/author/api/password")
def change_password(req):
    need(check_password(req.body.get("old_password"), req.acct["password"]), 400, "BAD_PASSWORD", "当前密码错误")
    password = new_password(req.body)
    take_code(req.acct["email"], "reset", text(req.body, "email_code", 16))
    req.acct["password"] = hash_password(password)
    return {}

@route("PUT", r"/author/api/profile")
@route("PATCH", r"/admin/api/profile")
def profile(req):
    req.acct["display_name"] = text(req.body, "display_name", 64, "显示名称不能为空")
    return {"display_name": req.acct["display_name"]}

@route("POST", r"/author/api/email/send-bind")
def email_send_bind(req):
    return issue_code(email_field(req.body, req.acct), "bind")

@route("POST", r"/author/api/email/bind")
def email_bind(req):
    email = email_field(req.body, req.acct)
    take_code(email, "bind", text(req.body, "email_code", 16))
    req.acct["email"] = email
    return {"email": email}

def image_type(data, declared):
    for magic, mime in ((b"\x89PNG", "image/png"), (b"\xff\xd8\xff", "image/jpeg"), (b"GIF8", "image/gif")):
        if data.startswith(magic):
            return mime
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return "image/webp"
    return declared if declared.startswith("image/") else None

def multipart_file(req, field):
    boundary = re.search(r'boundary="?([^";]+)"?', req.headers.get("Content-Type", ""))
    for part in req.raw.split(b"--" + boundary.group(1).encode()) if boundary else []:
        head, sep, data = part.partition(b"\r\n\r\n")
        if sep and re.search(rb'\bname="' + field.encode() + rb'"', head):
            ctype = re.search(rb"content-type:\s*([^\r\n;]+)", head, re.I)
            return data[:-2] if data.endswith(b"\r\n") else data, ctype.group(1).decode().strip() if ctype else ""
    fail(400, "BAD_UPLOAD", f"缺少文件字段 {field}")

@route("POST", r"/author/api/avatar")
def avatar_upload(req):
    if req.headers.get("Content-Type", "").lower().startswith("multipart/form-data"):
        data, declared = multipart_file(req, "avatar")
    else:
        try:
            data, declared = base64.b64decode(str(req.body.get("data") or ""), validate=True), text(req.body, "mime")
        except ValueError:
            fail(400, "BAD_UPLOAD", "头像数据不是有效的 base64")
    mime = image_type(data, declared)
    need(data and len(data) <= MAX_AVATAR and mime, 400, "BAD_UPLOAD", "头像须为不超过 2 MiB 的图片")
    req.acct["avatar"] = Raw(data, mime)
    return {"has_avatar": True, "mime": mime, "size": len(data)}

@route("GET", r"/author/api/avatar")
def avatar_download(req):
    return req.acct["avatar"] or fail(404, "NO_AVATAR", "尚未上传头像")

@route("GET", r"/author/api/client-version", "public")
def client_version(req):
    return dict(CLIENT_VERSION)

def checkin_summary(acct, month):
    today, signed = now().date().isoformat(), acct["checkins"]
    return {"month": month, "today": today, "signed_today": today in signed,
            "days": [{"date": d, **signed[d]} for d in sorted(signed) if d.startswith(month + "-")],
            "total_quota": sum(c["reward_quota"] for c in signed.values()),
            "total_points": sum(c["reward_points"] for c in signed.values())}

@route("GET", r"/author/api/checkin")
def checkin_get(req):
    month = req.query.get("month") or now().strftime("%Y-%m")
    need(re.fullmatch(r"\d{4}-(0[1-9]|1[0-2])", month), 400, "BAD_MONTH", "月份格式应为 YYYY-MM")
    return checkin_summary(req.acct, month)

@route("POST", r"/author/api/checkin")
def checkin_post(req):
    today = now().date().isoformat()
    need(today not in req.acct["checkins"], 400, "ALREADY_SIGNED", "今天已签到")
    req.acct["checkins"][today] = {"reward_quota": 0, "reward_points": 10}
    req.acct["checkin_points"] += 10
    return checkin_summary(req.acct, today[:7]) | {"checkin_points": req.acct["checkin_points"]}

@route("POST", r"/author/api/points/redeem")
def points_redeem(req):
    need(req.acct["checkin_points"] >= 10, 400, "NOT_ENOUGH_POINTS", "签到积分不足 10 分")
    req.acct["checkin_points"] -= 10
    req.acct["card_quota"] += 15
    return {"checkin_points": req.acct["checkin_points"], "card_quota": req.acct["card_quota"]}

@route("GET", r"/author/api/notices")
def notices(req):
    return [plain(n, "created_at") for n in newest(NOTICES, req.acct)]

@route("POST", r"/author/api/notices/read")
def notices_read(req):
    notice_id = integer(req.body, "id", 0, 10 ** 12, 0)
    for n in newest(NOTICES, req.acct) if notice_id == 0 else [owned(NOTICES, notice_id, req.acct, "通知")]:
        n["read"] = True
    return {"unread": sum(1 for n in newest(NOTICES, req.acct) if not n["read"])}


# Console: /admin/api, each author sees only their own rows

@route("GET", r"/admin/api/stats")
def stats(req):
    logs = [plain(entry, "created_at") for entry in newest(LOGS, req.acct)]
    today = [entry for entry in logs if entry["created_at"].startswith(now().date().isoformat())]
    good = sum(entry["ok"] for entry in today)
    return {"apps": len(newest(APPS, req.acct)), "cards": len(newest(CARDS, req.acct)),
            "devices": sum(1 for d in newest(DEVICES, req.acct) if d["status"] != "unbound"),
            "today_total": len(today), "today_ok": good,
            "success_rate": round(good * 100.0 / len(today), 1) if today else 0.0, "recent": logs[:5]}

def transport_key():
    return {"transport_key_id": "tk_" + secrets.token_hex(4),
            "public_key": base64.b64encode(secrets.token_bytes(32)).decode()}

def wrap_key():
    return {"wrap_key_id": "wk_" + secrets.token_hex(4), "wrap_key": secrets.token_hex(32)}

def app_name(req, app=None):
    name = text(req.body, "name", 64, "应用名称不能为空")
    need(all(a["name"] != name or a is app for a in newest(APPS, req.acct)), 409, "APP_NAME_TAKEN", "已有同名应用")
    return name

@route("GET", r"/admin/api/apps")
def apps_list(req):
    return [app_json(a) for a in newest(APPS, req.acct)]

@on_item("GET", r"/admin/api/apps/(\d+)", APPS, "应用")
def app_get(req, app):
    return app_json(app)

@route("POST", r"/admin/api/apps")
def app_create(req):
    need(len(newest(APPS, req.acct)) < APP_LIMIT, 409, "APP_LIMIT", f"每个账号最多创建 {APP_LIMIT} 个应用")
    app = {"id": nid("app"), "owner": req.acct["id"], "app_id": "A" + secrets.token_hex(4).upper(),
           "name": app_name(req), "version": "1.0.0", "status": "active",
           "max_devices": integer(req.body, "max_devices", 1, 1000, 1), "billing_mode": "free", "device_mode": "any",
           "wrap_enabled": False, "wrap_key_id": "", "wrap_key": "", "secret": secrets.token_hex(16), **transport_key(),
           "self_unbind": True, "unbind_require_same_ip": False, "unbind_release_slot": True, "web_unbind": False,
           "login_require_same_ip": False, "ip_bind_level": "city", "bind_device": flag(req.body.get("bind_device", 1)),
           "unbind_cooldown_hours": 24, "heartbeat_interval": 300, "heartbeat_enabled": True,
           "pause_on_card_ban": True, "pause_on_app_disabled": True, "force_update": False,
           "update_version": "", "update_url": "", "update_note": "", "created_at": now()}
    APPS[app["id"]] = app
    return app_json(app)

@on_item("PATCH", r"/admin/api/apps/(\d+)", APPS, "应用")
def app_update(req, app):
    b = req.body
    changes = {k: text(b, k, limit) for k, limit in APP_TEXTS.items() if k in b}
    changes.update({k: flag(b[k]) for k in APP_BOOLS if k in b})
    changes.update({k: integer(b, k, lo, hi) for k, (lo, hi) in APP_INTS.items() if b.get(k) is not None})
    if "name" in b:
        changes["name"] = app_name(req, app)
    need(changes.get("status", "active") in ("active", "disabled"), 400, "BAD_INPUT", "status 只能是 active 或 disabled")
    for k in ("version", "device_mode", "ip_bind_level"):
        need(changes.get(k, "-"), 400, "BAD_INPUT", f"{k} 不能为空")
    app.update(changes)
    return app_json(app)

@on_item("DELETE", r"/admin/api/apps/(\d+)", APPS, "应用")
def app_delete(req, app):
    need(text(req.body, "confirm_name", 64) == app["name"], 400, "CONFIRM_MISMATCH", "确认名称不一致")
    for table in (CARDS, DEVICES, VARIABLES, ANNOUNCEMENTS):
        for key in [k for k, row in table.items() if row["app"] == app["id"]]:
            del table[key]
    return {"deleted": APPS.pop(app["id"])["id"]}

@on_item("POST", r"/admin/api/apps/(\d+)/rotate-secret", APPS, "应用")
def app_rotate_secret(req, app):
    app["secret"] = secrets.token_hex(16)
    return {"secret": app["secret"]}

@on_item("POST", r"/admin/api/apps/(\d+)/secret", APPS, "应用")
def app_set_secret(req, app):
    secret = text(req.body, "secret", 128)
    need(len(secret) >= 16 and not re.search(r"\s", secret), 400, "BAD_SECRET", "密钥至少 16 位且不能包含空白")
    app["secret"] = secret
    return {"secret": secret}

@on_item("POST", r"/admin/api/apps/(\d+)/rotate-transport-key", APPS, "应用")
def app_rotate_transport(req, app):
    app.update(transport_key())
    return app_json(app)

@on_item("POST", r"/admin/api/apps/(\d+)/wrap-key", APPS, "应用")
def app_wrap_key(req, app):
    need("enabled" in req.body, 400, "BAD_INPUT", "缺少 enabled")
    app["wrap_enabled"] = flag(req.body["enabled"])
    if app["wrap_enabled"] and not app["wrap_key"]:
        app.update(wrap_key())
    return app_json(app)

@on_item("POST", r"/admin/api/apps/(\d+)/rotate-wrap-key", APPS, "应用")
def app_rotate_wrap(req, app):
    app.update(wrap_key())
    return app_json(app)

@route("GET", r"/admin/api/announcements")
def announcements_list(req):
    rows = newest(ANNOUNCEMENTS, req.acct, app_filter(req))
    return listing(req, [plain(a, "created_at", "updated_at") for a in rows])

@route("POST", r"/admin/api/announcements")
@on_item("PATCH", r"/admin/api/announcements/(\d+)", ANNOUNCEMENTS, "公告")
def announcement_save(req, row=None):
    b = req.body
    if row is None:
        app = app_by_key(req.acct, text(b, "app_id", 32))
        row = {"id": nid("announcement"), "owner": req.acct["id"], "app": app["id"], "app_id": app["app_id"],
               "content": "", "level": "info", "active": 1, "created_at": now()}
    if "title" in b or "title" not in row:
        row["title"] = text(b, "title", 100, "公告标题不能为空")
    row.update(content=text(b, "content", 5000) if "content" in b else row["content"],
               level=text(b, "level", 16) or row["level"], updated_at=now())
    if "active" in b:
        row["active"] = int(flag(b["active"]))
    ANNOUNCEMENTS[row["id"]] = row
    return plain(row, "created_at", "updated_at")

@route("GET", r"/admin/api/variables")
def variables_list(req):
    return listing(req, [plain(v, "updated_at") for v in newest(VARIABLES, req.acct, app_filter(req))])

@route("PUT", r"/admin/api/variables")
def variable_save(req):
    b = req.body
    app = app_by_key(req.acct, text(b, "app_id", 32))
    key = text(b, "key", 64, "变量名不能为空")
    row = next((v for v in VARIABLES.values() if v["app"] == app["id"] and v["key"] == key), None)
    if row is None:
        vid = nid("variable")
        row = VARIABLES[vid] = {"id": vid, "owner": req.acct["id"], "app": app["id"], "app_id": app["app_id"], "key": key}
    row.update(value="" if b.get("value") is None else str(b["value"]), note=text(b, "note"), updated_at=now())
    return plain(row, "updated_at")

@route("GET", r"/admin/api/cards")
def cards_list(req):
    return listing(req, [card_json(c) for c in newest(CARDS, req.acct, app_filter(req))], always_items=True)

@route("POST", r"/admin/api/cards/generate")
def cards_generate(req):
    acct, b = req.acct, req.body
    app, kind = app_by_key(acct, text(b, "app_id", 32)), text(b, "kind", 16)
    need(kind in ("duration", "count"), 400, "BAD_INPUT", "kind 只能是 duration 或 count")
    days = integer(b, "duration_days", 1, 36500) if kind == "duration" else 0
    total = integer(b, "total_count", 1, 10 ** 6) if kind == "count" else 0
    need(days is not None, 400, "BAD_INPUT", "请填写时长天数")
    need(total is not None, 400, "BAD_INPUT", "请填写使用次数")
    custom, prefix = text(b, "custom_card", 64), text(b, "card_prefix", 16)
    quantity, length = 1 if custom else integer(b, "quantity", 1, 1000, 1), integer(b, "card_length", 4, 64, 16)
    charset_name = str(b.get("card_charset") or "alnum")
    charset = "".join(dict.fromkeys(CHARSETS.get(charset_name, re.sub(r"\s", "", charset_name))))
    need(len(charset) >= 2, 400, "BAD_INPUT", "字符集至少需要 2 个字符")
    taken = {c["key"] for c in CARDS.values() if c["app"] == app["id"]}
    need(not custom or (len(custom) >= 4 and not re.search(r"\s", custom)),
         400, "BAD_INPUT", "自定义卡密至少 4 位且不能包含空白")
    need(custom not in taken, 409, "CARD_TAKEN", "该卡密已存在")
    need(quantity <= acct["card_quota"], 400, "QUOTA_EXCEEDED", f"卡密额度不足（剩余 {acct['card_quota']}）")
    keys = [custom] if custom else []
    for _ in range(quantity * 20):
        if len(keys) == quantity:
            break
        key = prefix + "".join(secrets.choice(charset) for _ in range(length))
        if key not in taken:
            taken.add(key)
            keys.append(key)
    need(len(keys) == quantity, 409, "KEY_SPACE_EXHAUSTED", "可用卡密组合不足，请加长卡密或换用更大的字符集")
    t = now()
    batch_no = f"B{t:%Y%m%d%H%M%S}{next(BATCH_SEQ):04d}"
    common = {"owner": acct["id"], "app": app["id"], "batch_no": batch_no, "kind": kind, "duration_hours": days * 24,
              "total_count": total, "used_count": 0, "status": "active", "bind_device": None,
              "max_devices": integer(b, "max_devices", 1, 1000), "note": text(b, "note"),
              "card_level": integer(b, "card_level", 0, 1000, 0), "activation_ip": "", "activated_at": None,
              "expires_at": None, "paused_at": None, "created_at": t}
    acct["card_quota"] -= quantity
    created = [{"id": nid("card"), "key": key} for key in keys]
    CARDS.update({c["id"]: {**c, **common} for c in created})
    return {"batch_no": batch_no, "card_quota": acct["card_quota"], "cards": created}

def set_card_status(card, status):
    need(status in ("active", "banned"), 400, "BAD_INPUT", "status 只能是 active 或 banned")
    if status == "banned" and not card["paused_at"] and card["expires_at"] and APPS[card["app"]]["pause_on_card_ban"]:
        card["paused_at"] = now()
    if status == "active" and card["paused_at"]:
        card["expires_at"] += now() - card["paused_at"]
        card["paused_at"] = None
    card["status"] = status

def drop_bindings(card):
    for key in [k for k, d in DEVICES.items() if d["card_id"] == card["id"]]:
        del DEVICES[key]

def delete_card(card):
    drop_bindings(card)
    del CARDS[card["id"]]

@on_item("PATCH", r"/admin/api/cards/(\d+)", CARDS, "卡密")
def card_update(req, card):
    b = req.body
    need({"status", "note", "bind_device", "max_devices"} & b.keys(), 400, "BAD_INPUT", "没有可更新的字段")
    if "status" in b:
        set_card_status(card, text(b, "status", 16))
    if "note" in b:
        card["note"] = text(b, "note")
    if "bind_device" in b:
        card["bind_device"] = None if b["bind_device"] is None else flag(b["bind_device"])
    if "max_devices" in b:
        card["max_devices"] = integer(b, "max_devices", 1, 1000)
    return card_json(card)

CARD_ACTIONS = {
    "delete": delete_card, "unbind": drop_bindings,
    "ban": lambda c: set_card_status(c, "banned"), "unban": lambda c: set_card_status(c, "active"),
    "bind_device_on": lambda c: c.update(bind_device=True), "bind_device_off": lambda c: c.update(bind_device=False)}
for _method, _suffix, _apply in (
        ("PUT", "/note", lambda req, c: c.update(note=text(req.body, "note"))),
        ("POST", "/status", lambda req, c: set_card_status(c, text(req.body, "status", 16))),
        ("POST", "/reset-devices", lambda req, c: drop_bindings(c)),
        ("DELETE", "", lambda req, c: delete_card(c))):
    on_item(_method, r"/admin/api/cards/(\d+)" + _suffix, CARDS, "卡密")(
        lambda req, card, apply=_apply: apply(req, card) or (
            card_json(card) if card["id"] in CARDS else {"deleted": card["id"]}))

@route("POST", r"/admin/api/cards/batch-(delete|action)")
def cards_batch(req, path_action):
    action, ids = "delete" if path_action == "delete" else text(req.body, "action", 32), req.body.get("ids")
    need(action in CARD_ACTIONS, 400, "BAD_INPUT", f"不支持的操作：{action}")
    need(isinstance(ids, list) and ids and all(type(i) is int for i in ids), 400, "BAD_INPUT", "ids 必须是非空的整数列表")
    cards = [owned(CARDS, i, req.acct, "卡密") for i in dict.fromkeys(ids)]
    for card in cards:
        CARD_ACTIONS[action](card)
    return {"affected": len(cards), "action": action}

@route("GET", r"/admin/api/batches")
def batches_list(req):
    batches = {}
    for card in reversed(newest(CARDS, req.acct, app_filter(req))):
        batches.setdefault(card["batch_no"], {"batch_no": card["batch_no"], "app_id": APPS[card["app"]]["app_id"],
                                              "total": 0, "created_at": iso(card["created_at"])})["total"] += 1
    return listing(req, sorted(batches.values(), key=lambda e: e["batch_no"], reverse=True))

@route("DELETE", r"/admin/api/batches/([^/]+)")
def batch_delete(req, batch_no):
    batch_no, app_id = unquote(batch_no), text(req.body, "app_id", 32)
    cards = [c for c in newest(CARDS, req.acct)
             if c["batch_no"] == batch_no and (not app_id or APPS[c["app"]]["app_id"] == app_id)]
    need(cards, 404, "NOT_FOUND", "批次不存在")
    need(text(req.body, "confirm_batch", 64) == batch_no, 400, "CONFIRM_MISMATCH", "确认批次号不一致")
    for card in cards:
        delete_card(card)
    return {"batch_no": batch_no, "deleted": len(cards)}

@route("GET", r"/admin/api/devices")
def devices_list(req):
    rows = sorted(newest(DEVICES, req.acct, app_filter(req)), key=lambda d: d["last_seen_at"], reverse=True)
    return listing(req, [device_json(d) for d in rows], always_items=True)

def device_status(allowed, status):
    def apply(req, dev):
        need(not allowed or dev["status"] in allowed, 400, "BAD_STATE", f"设备当前状态为 {dev['status']}，无法执行此操作")
        if status == "banned" and dev["status"] != "banned":
            dev["before_ban"] = dev["status"]
        # Unbanning gives back the status that the device had before the ban.
        dev["status"] = dev.pop("before_ban", status) if status == "active" else status
        return device_json(dev)
    return apply

for _method, _suffix, _apply in (
        ("POST", "/ban", device_status(None, "banned")),
        ("POST", "/unban", device_status(("banned",), "active")),
        ("POST", "/unbind", device_status(("active",), "unbound")),
        ("PATCH", "", lambda req, d: d.update(note=text(req.body, "note")) or device_json(d)),
        ("POST", "/reset-count", lambda req, d: CARDS[d["card_id"]].update(used_count=0) or device_json(d)),
        ("DELETE", "", lambda req, d: {"deleted": DEVICES.pop(d["id"])["id"]})):
    on_item(_method, r"/admin/api/devices/(\d+)" + _suffix, DEVICES, "设备")(_apply)
on_item("DELETE", r"/admin/api/announcements/(\d+)", ANNOUNCEMENTS, "公告")(
    lambda req, a: {"deleted": ANNOUNCEMENTS.pop(a["id"])["id"]})
on_item("DELETE", r"/admin/api/variables/(\d+)", VARIABLES, "变量")(
    lambda req, v: {"deleted": VARIABLES.pop(v["id"])["id"]})

@route("GET", r"/admin/api/logs")
def logs_list(req):
    result, app = req.query.get("result", ""), app_filter(req)
    need(result in ("", "ok", "fail"), 400, "BAD_INPUT", "result 只能是 ok 或 fail")
    rows = [plain(entry, "created_at") for entry in newest(LOGS, req.acct)
            if (app is None or entry["app_id"] == app["app_id"]) and (not result or entry["ok"] == (result == "ok"))]
    return listing(req, rows, always_items=True)

@route("POST", r"/admin/api/logs/clear")
def logs_clear(req):
    days = integer(req.body, "days", 0, 36500, 0)
    doomed = [e["id"] for e in newest(LOGS, req.acct) if days == 0 or e["created_at"] < now() - timedelta(days=days)]
    for key in doomed:
        del LOGS[key]
    return {"deleted": len(doomed)}


# Client endpoints: /api/v2, no session

def client_app(app_id):
    app = next((a for a in APPS.values() if a["app_id"] == app_id), None) if app_id else None
    if not app:
        raise ClientError(1001, "应用不存在")
    return app

def add_log(app, action, code, message, device_id, key, card, ip):
    n = nid("log")
    LOGS[n] = {"id": n, "owner": app["owner"], "app_id": app["app_id"], "action": action, "ok": int(code == 0),
               "code": code, "message": message, "device_id": device_id, "key_mask": mask(key),
               "card_status": card["status"] if card else "", "ip": ip, "created_at": now()}

@route("GET", r"/api/v2/client-info", "client")
def client_info(req):
    app = client_app(req.query.get("app_id", "").strip())
    anns = [a for a in sorted(ANNOUNCEMENTS.values(), key=lambda a: -a["id"]) if a["app"] == app["id"] and a["active"]]
    return {"app_enabled": int(app["status"] == "active"), "force_update": int(app["force_update"]),
            "update_version": app["update_version"], "update_url": app["update_url"], "update_note": app["update_note"],
            "announcements": [{"title": a["title"], "content": a["content"]} for a in anns]}

def client_card(req, action):
    app = client_app(text(req.body, "app_id", 32))
    key, device_id = text(req.body, "card", 128), text(req.body, "device_id", 128)
    card = next((c for c in CARDS.values() if c["app"] == app["id"] and c["key"] == key), None) if key else None

    def deny(code, message):
        add_log(app, action, code, message, device_id, key, card, req.ip)
        raise ClientError(code, message)
    if not key or not device_id:
        deny(1001, "缺少卡密或设备号")
    if not card:
        deny(2001, "卡密不存在")
    binding = next((d for d in DEVICES.values() if d["card_id"] == card["id"] and d["device_id"] == device_id), None)
    return SimpleNamespace(app=app, key=key, device_id=device_id, card=card, binding=binding, deny=deny)

@route("POST", r"/api/v2/verify", "client")
def client_verify(req):
    c = client_card(req, "verify")
    app, card, binding, t = c.app, c.card, c.binding, now()
    for failed, code, message in (
            (app["status"] != "active", 1002, "应用已停用"),
            (card["status"] == "banned", 2002, "卡密已被封禁"),
            (binding and binding["status"] == "banned", 2006, "设备已被封禁"),
            (card["expires_at"] and card["expires_at"] <= t, 2003, "卡密已过期"),
            (card["kind"] == "count" and card["used_count"] >= card["total_count"], 2004, "卡密次数已用完")):
        if failed:
            c.deny(code, message)
    binds = app["bind_device"] if card["bind_device"] is None else card["bind_device"]
    if binds and not (binding and binding["status"] == "active"):
        taken = [d for d in DEVICES.values() if d["card_id"] == card["id"] and d is not binding
                 and (d["status"] != "unbound" or not app["unbind_release_slot"])]
        if len(taken) >= (card["max_devices"] or app["max_devices"]):
            c.deny(2005, "设备数量已达上限")
    if not card["activated_at"]:
        card.update(activated_at=t, activation_ip=req.ip)
        if card["kind"] == "duration":
            card["expires_at"] = t + timedelta(hours=card["duration_hours"])
    if card["kind"] == "count":
        card["used_count"] += 1
    if binding is None:
        did = nid("device")
        binding = DEVICES[did] = {"id": did, "owner": app["owner"], "app": app["id"], "card_id": card["id"],
                                  "device_id": c.device_id, "note": "", "first_seen_at": t}
    binding.update(status="active", last_seen_at=t, ip=req.ip)
    add_log(app, "verify", 0, "ok", c.device_id, c.key, card, req.ip)
    left, secs = card["total_count"] - card["used_count"], remaining_seconds(card)
    return {"code": 0, "message": "ok", "expires_at": iso(card["expires_at"]) or None,
            "remaining_seconds": -1 if secs is None else secs, "remaining_count": left if secs is None else -1,
            "remaining_text": f"剩余 {left} 次" if secs is None else
            f"剩余 {secs // 86400} 天 {secs % 86400 // 3600} 小时 {secs % 3600 // 60} 分钟",
            "heartbeat_interval": app["heartbeat_interval"], "session": secrets.token_urlsafe(24),
            "variables": {v["key"]: v["value"] for v in VARIABLES.values() if v["app"] == app["id"]}}

@route("POST", r"/api/v2/unbind", "client")
def client_unbind(req):
    c = client_card(req, "unbind")
    if not c.app["self_unbind"]:
        c.deny(2008, "该应用不允许自助解绑")
    if not c.binding or c.binding["status"] != "active":
        c.deny(2007, "该设备未绑定此卡密")
    c.binding["status"] = "unbound"
    add_log(c.app, "unbind", 0, "ok", c.device_id, c.key, c.card, req.ip)
    return {"code": 0, "message": "ok"}


class Handler(BaseHTTPRequestHandler):
    server_version = "AuthorStub/1.0"

    def dispatch(self):
        url = urlsplit(self.path)
        path, length = url.path.rstrip("/") or "/", int(self.headers.get("Content-Length") or 0)
        req = SimpleNamespace(headers=self.headers, ip=self.client_address[0], body={}, cookies=[],
                              query={k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()},
                              raw=self.rfile.read(length) if length > 0 else b"")
        hits = [(m, kind, fn, hit.groups()) for m, rx, kind, fn in ROUTES if (hit := rx.fullmatch(path))]
        verb = self.command == "POST" and self.headers.get("X-HTTP-Method-Override") or self.command
        chosen = next((h for h in hits if h[0] == verb), None)
        kind = chosen[1] if chosen else ""
        try:
            need(chosen or not hits, 405, "METHOD_NOT_ALLOWED", "不支持的请求方法")
            need(chosen, 404, "NOT_FOUND", "接口不存在")
            with LOCK:
                result = self.run(req, *chosen[1:])
        except ApiError as e:
            if kind == "client" and e.status != 200:
                e = ClientError(1001, e.message)
            return self.send(e.status, {"ok": False, "error": {"code": e.code, "message": e.message}}, req.cookies)
        except Exception:
            traceback.print_exc()
            return self.send(500, {"ok": False, "error": {"code": "INTERNAL", "message": "服务器内部错误"}})
        if isinstance(result, Raw):
            return self.send(200, result.body, content_type=result.content_type)
        self.send(200, {"ok": True, "data": result}, req.cookies)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = dispatch

    def run(self, req, kind, fn, groups):
        if req.raw and not self.headers.get("Content-Type", "").lower().startswith("multipart/"):
            try:
                req.body = json.loads(req.raw)
            except ValueError:
                fail(400, "BAD_JSON", "请求体不是有效的 JSON")
            need(isinstance(req.body, dict), 400, "BAD_JSON", "请求体必须是 JSON 对象")
        if kind.startswith("auth"):
            cookies = dict(part.strip().partition("=")[::2] for part in (self.headers.get("Cookie") or "").split(";"))
            req.sid = cookies.get("aegis_author_sid") or cookies.get("aegis_sid") or ""
            sess = SESSIONS.get(req.sid)
            need(sess and sess["account"] in ACCOUNTS, 401, "UNAUTHORIZED", "请先登录")
            need(self.command == "GET" or kind != "auth" or hmac.compare_digest(
                self.headers.get("x-csrf-token", "").encode(), sess["csrf"].encode()), 403, "CSRF_FAILED", "CSRF 校验失败，请重新登录")
            req.acct = ACCOUNTS[sess["account"]]
        return fn(req, *groups)

    def send(self, status, payload, cookies=(), content_type="application/json; charset=utf-8"):
        body = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        for name, value in [("Content-Type", content_type), ("Content-Length", str(len(body))),
                            ("Cache-Control", "no-store")] + [("Set-Cookie", c) for c in cookies]:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)


class Server(ThreadingHTTPServer):
    request_queue_size = 128


def main():
    parser = argparse.ArgumentParser(description="In-memory stand-in for the author licensing server.")
    parser.add_argument("port", type=int)
    parser.add_argument("--client-version", default="1.0")
    parser.add_argument("--client-url", default="")
    parser.add_argument("--client-note", default="")
    parser.add_argument("--client-force", action="store_true")
    args = parser.parse_args()
    CLIENT_VERSION.update(version=args.client_version, url=args.client_url, note=args.client_note,
                          force=args.client_force)
    server = Server(("127.0.0.1", args.port), Handler)
    print(f"author stub listening on http://127.0.0.1:{server.server_port}", file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
