#!/usr/bin/env python3
"""Stand-in for the app's API server (the ApiType hosts app.example, test.app.example and
stage.app.example, paths under /manage/): HTTPS on 127.0.0.1:443 with a self-signed certificate
made at start, state in memory seeded from stubs/seed.json. SMS codes go to the console and to
<dir>/sms_outbox.txt ("phone code" a line); uploads are kept in <dir>/uploads/ and served under
/manage/files/.  Run: python3 stubs/api_server.py [--dir target/stub-server] [--port 443]"""
import argparse, copy, json, math, os, random, re, secrets, ssl, struct, subprocess, sys, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
HOSTS = ["app.example", "test.app.example", "stage.app.example"]
PHONE_RE = re.compile(r"^1\d{10}$")
CODE_TTL = 300
LOCK = threading.Lock()
STATUS_STR = {0: "未授权", 1: "有效", 2: "部分冻结", 3: "全部冻结"}
TYPE_STR = {0: "大门", 1: "房间门"}
HOUSE_TYPES = {0: None, 1: "vacant", 2: "rented", 4: "arrears"}


class ApiError(Exception):
    """A refused request: errorCode 1 (or the HTTP status given) with the message."""

    def __init__(self, msg, status=200):
        super().__init__(msg)
        self.msg, self.status = msg, status


def ensure_cert(d):
    """Makes cert.pem/key.pem (SAN: the ApiType hosts and 127.0.0.1) and truststore.jks when missing."""
    cert, key, store = (os.path.join(d, n) for n in ("cert.pem", "key.pem", "truststore.jks"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        san = ",".join(["DNS:" + h for h in HOSTS] + ["IP:127.0.0.1"])
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-keyout", key, "-out", cert, "-subj", "/CN=app.example",
                        "-addext", "subjectAltName=" + san], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        tmp = store + ".tmp"
        if os.path.exists(tmp):
            os.remove(tmp)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "api-stand-in", "-file", cert,
                        "-keystore", tmp, "-storepass", "changeit"], check=True, capture_output=True)
        os.replace(tmp, store)  # appears whole, so a reader never sees half a store
    return cert, key


def make_files(d, version_name):
    """The static files: a menu icon (PNG) and the placeholder apk that user/versionIndex names."""
    os.makedirs(d, exist_ok=True)
    size, rgb = 64, b"\xff\x8c\x1a"
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))
    chunk = lambda t, b: struct.pack(">I", len(b)) + t + b + struct.pack(">I", zlib.crc32(t + b))
    png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    with open(os.path.join(d, "icon_menu.png"), "wb") as f:
        f.write(png)
    apk = os.path.join(d, "App_%s.apk" % version_name)
    with zipfile.ZipFile(apk, "w", zipfile.ZIP_STORED) as z:
        z.writestr("AndroidManifest.xml", "placeholder package of version %s\n" % version_name)
        z.writestr("assets/payload.bin", random.Random(7).randbytes(256 * 1024))
    return os.path.basename(apk)


class State:
    """Everything the server knows, loaded from the seed and changed by the requests."""

    def __init__(self, seed, outbox):
        self.users = {u["id"]: u for u in seed["users"]}
        self.shops = {s["id"]: s for s in seed["shops"]}
        self.icons, self.brands, self.houses = seed["icons"], seed["brands"], seed["houses"]
        self.locks = {l["id"]: l for l in seed["locks"]}
        self.version = seed["version"]
        self.codes, self.tokens, self.devices, self.suggestions = {}, {}, {}, []
        ids = [int(k["relationId"]) for l in self.locks.values() for k in l["keys"]]
        ids += [int(k["userId"]) for l in self.locks.values() for k in l["keys"]]
        self.next_id = max(ids + [1000]) + 1
        self.outbox = outbox
        open(outbox, "w").close()

    def new_id(self):
        self.next_id += 1
        return str(self.next_id - 1)

    def user_by_phone(self, phone):
        return next((u for u in self.users.values() if u["phone"] == phone), None)

    def user_by_name(self, name):
        return next((u for u in self.users.values() if u["username"] == name), None)


def public_user(u):
    return {k: v for k, v in u.items() if k not in ("shopIds", "roleMenu", "approve")}


def lock_status(l):
    keys = l["keys"]
    if not keys:
        return 0
    active = sum(1 for k in keys if k["status"] == 1)
    return 1 if active == len(keys) else (3 if active == 0 else 2)


def battery_str(l):
    return "" if l.get("battery") is None else "%d%%" % l["battery"]


def key_row(l, k):
    return {"relationId": k["relationId"], "lockId": l["id"], "userId": k["userId"], "name": k["name"],
            "mobile": k["mobile"], "startDate": k["start"], "endDate": k["end"], "keyStatus": k["status"],
            "keyStatusString": "有效" if k["status"] == 1 else "已冻结"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 120
    server_version = "ApiStandIn/1.0"

    def log_message(self, fmt, *args):
        sys.stdout.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))
        sys.stdout.flush()

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_HEAD(self):
        self.handle_any("HEAD")

    # ---- plumbing ----
    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def parse_params(self, query, body):
        """Query, then the body: JSON, multipart (file parts go to files) or a url-encoded form."""
        params = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        files, ctype = {}, self.headers.get("Content-Type") or ""
        if not body:
            return params, files
        if "multipart/form-data" in ctype:
            m = re.search(r'boundary="?([^";]+)"?', ctype)
            if not m:
                raise ApiError("multipart 缺少 boundary", 400)
            for part in body.split(b"--" + m.group(1).encode())[1:]:
                if part.startswith(b"--"):
                    break
                head, _, data = part.partition(b"\r\n\r\n")
                data = data[:-2] if data.endswith(b"\r\n") else data
                head = head.decode("utf-8", "replace")
                name = re.search(r'\bname="([^"]*)"', head)
                fname = re.search(r'\bfilename="([^"]*)"', head)
                if not name:
                    continue
                if fname:
                    files[name.group(1)] = (fname.group(1), data)
                else:
                    params[name.group(1)] = data.decode("utf-8", "replace")
        elif "json" in ctype or body.lstrip()[:1] == b"{":
            try:
                obj = json.loads(body.decode("utf-8"))
            except ValueError:
                raise ApiError("请求体不是合法的JSON", 400)
            if not isinstance(obj, dict):
                raise ApiError("请求体应为JSON对象", 400)
            params.update(obj)
        else:
            params.update({k: v[-1] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
        return params, files

    def send_json(self, status, obj, headers=None):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_file(self, name):
        for d in (self.server.upload_dir, self.server.files_dir):
            path = os.path.join(d, os.path.basename(name))
            if name and os.path.isfile(path):
                break
        else:
            return self.send_json(404, {"errorCode": 404, "errorMsg": "文件不存在", "successful": 0})
        with open(path, "rb") as f:
            data = f.read()
        start, status = 0, 200
        m = re.match(r"bytes=(\d+)-$", self.headers.get("Range") or "")
        if m and 0 < int(m.group(1)) < len(data):
            start, status = int(m.group(1)), 206
        ctype = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif",
                 ".apk": "application/vnd.android.package-archive"}.get(os.path.splitext(path)[1].lower(),
                                                                         "application/octet-stream")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data) - start))
        self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, len(data) - 1, len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data[start:])

    def handle_any(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path)
        try:
            body = self.read_body()
            if not path.startswith("/manage/"):
                raise ApiError("无法访问 " + path, 404)
            action = path[len("/manage/"):]
            if action.startswith("files/"):
                return self.send_file(action[len("files/"):])
            route = ROUTES.get(action) or next((r for p, r in PREFIX_ROUTES.items() if action.startswith(p)), None)
            if route is None:
                raise ApiError("接口不存在 " + action, 404)
            methods, needs_token, fn = route
            if method not in methods:
                raise ApiError(action + " 必须是 " + methods + " 请求类型", 405)
            self.params, self.files = self.parse_params(url.query, body)
            with LOCK:
                self.user = self.state.users.get(self.state.tokens.get(self.headers.get("token") or ""))
                if needs_token and self.user is None:
                    raise ApiError("登录信息失效，请重新登录", 503)
                data, headers = fn(self, action), None
                if isinstance(data, tuple):
                    data, headers = data
            msg = "成功"
            if isinstance(data, dict) and "_msg" in data:
                msg = data.pop("_msg")
            self.send_json(200, {"errorCode": 0, "errorMsg": msg, "successful": 1, "data": data}, headers)
        except ApiError as e:
            code = 1 if e.status == 200 else e.status
            self.send_json(e.status, {"errorCode": code, "errorMsg": e.msg, "successful": 0})
        except Exception as e:  # a bug here answers 500, as a real server would
            import traceback
            traceback.print_exc()
            self.send_json(500, {"errorCode": 500, "errorMsg": "服务器内部错误: %s" % e, "successful": 0})

    @property
    def state(self):
        return self.server.state

    def p(self, name, default=""):
        v = self.params.get(name)
        return default if v is None else str(v).strip()

    def int_p(self, name, default):
        v = self.p(name)
        if v == "":
            return default
        try:
            return int(float(v))
        except ValueError:
            raise ApiError("参数 %s 格式不正确" % name)

    def base_url(self):
        host = (self.headers.get("Host") or HOSTS[0]).split(":")[0]
        port = self.server.server_address[1]
        return "https://%s%s/manage/" % (host, "" if port == 443 else ":%d" % port)

    def lock_of(self, lock_id):
        l = self.state.locks.get(str(lock_id))
        if l is None:
            raise ApiError("门锁不存在")
        if l["shopId"] not in self.user["shopIds"]:
            raise ApiError("无权操作该门锁")
        return l

    # ---- login ----
    def phone_p(self):
        phone = re.sub(r"\s", "", self.p("phone"))
        if phone == "":
            raise ApiError("请输入手机号")
        if not PHONE_RE.match(phone):
            raise ApiError("手机号格式不正确")
        return phone

    def get_username(self, _):
        u = self.state.user_by_phone(self.phone_p())
        if u is None:
            raise ApiError("用户名不存在")
        return {"username": u["username"]}

    def send_sms(self, _):
        phone = self.phone_p()
        u = self.state.user_by_phone(phone)
        if u is None:
            raise ApiError("该手机号未注册")
        if self.p("username") and self.p("username") != u["username"]:
            raise ApiError("用户名与手机号不匹配")
        if u.get("status", 1) != 1:
            raise ApiError("账号已停用，请联系管理员")
        code = "%06d" % secrets.randbelow(1000000)
        self.state.codes[phone] = (code, time.time() + CODE_TTL)
        with open(self.state.outbox, "a") as f:
            f.write("%s %s\n" % (phone, code))
        print("[SMS] %s 验证码 %s (有效期%d分钟)" % (phone, code, CODE_TTL // 60), flush=True)
        return {"phone": phone[:3] + "****" + phone[-4:], "expireSeconds": CODE_TTL, "_msg": "验证码已发送"}

    def code_login(self, _):
        phone = re.sub(r"\s", "", self.p("phone"))
        u = self.state.user_by_phone(phone) if phone else self.state.user_by_name(self.p("username"))
        if u is None:
            raise ApiError("手机号未注册" if phone or not self.p("username") else "用户名不存在")
        if self.p("username") and self.p("username") != u["username"]:
            raise ApiError("用户名与手机号不匹配")
        if u.get("status", 1) != 1:
            raise ApiError("账号已停用，请联系管理员")
        code = self.p("code")
        if not code:
            raise ApiError("请输入验证码")
        sent = self.state.codes.get(u["phone"])
        if sent is None or sent[1] < time.time():
            raise ApiError("验证码已失效，请重新获取")
        if code != sent[0]:
            raise ApiError("验证码错误")
        del self.state.codes[u["phone"]]
        token = secrets.token_hex(16)
        self.state.tokens[token] = u["id"]
        return {"user": public_user(u), "_msg": "登录成功"}, {"token": token}

    def device_info(self, _):
        handle, android_id = self.p("handleType"), self.p("androidId")
        if not android_id:
            raise ApiError("设备号不能为空")
        if handle == "1":
            self.state.devices[self.user["id"]] = android_id
        elif handle == "2":
            if self.state.devices.get(self.user["id"]) == android_id:
                del self.state.devices[self.user["id"]]
        else:
            raise ApiError("handleType 只能是 1(绑定) 或 2(解绑)")
        return {"userId": self.user["id"], "androidId": self.state.devices.get(self.user["id"], "")}

    # ---- home and mine ----
    def shops_and_icons(self, _):
        menu = self.user["roleMenu"]
        icons = [dict({k: v for k, v in i.items() if k != "menu"}, iconUrl=self.base_url() + "files/" + i["iconUrl"])
                 for i in self.state.icons if not i.get("menu") or menu.get(i["menu"], 0) > 0]
        return {"shopList": [self.state.shops[s] for s in self.user["shopIds"]], "managerIconList": icons}

    def my_approve(self, _):
        return {"count": dict(self.user["approve"])}

    def role_menu(self, _):
        return {"menu": dict(self.user["roleMenu"])}

    def version_index(self, _):
        if self.p("platform") != "1":
            raise ApiError("暂不支持该平台")
        v = self.state.version
        client = self.int_p("versionName", 0)
        info = {"version_code": v["version_code"], "version_name": v["version_name"], "versionDesc": v["versionDesc"],
                "isOnline": 1, "isForce": 1 if 0 < client < v["forceBelow"] else 0,
                "dowmloadUrl": self.base_url() + "files/" + quote(self.server.apk_name)}
        return {"data": {"platform": "android", "hasNew": client < v["version_code"], "data": info}}

    def my_house(self, _):
        kind = self.int_p("type", 0)
        if kind not in HOUSE_TYPES:
            raise ApiError("不支持的房源类型")
        shop = self.p("shopId")
        if shop and shop not in self.user["shopIds"]:
            raise ApiError("无权查看该门店")
        if kind == 0:
            houses = [h for h in self.state.houses if h["managerId"] == self.user["id"]]
        else:
            shops = [shop] if shop else self.user["shopIds"]
            houses = [h for h in self.state.houses if h["shopId"] in shops and h["status"] == HOUSE_TYPES[kind]]
        whole = sum(1 for h in houses if h["rentType"] == "whole")
        return {"count": {"whole": whole, "join": len(houses) - whole}, "type": kind}

    def save_suggest(self, _):
        text = self.p("suggestContent")
        if not text:
            raise ApiError("请填写意见或建议")
        if len(text) > 500:
            raise ApiError("意见或建议不能超过500字")
        item = {"id": len(self.state.suggestions) + 1, "userId": self.user["id"], "content": text,
                "time": time.strftime("%Y-%m-%d %H:%M:%S")}
        self.state.suggestions.append(item)
        print("[FEEDBACK] %s: %s" % (self.user["name"], text), flush=True)
        return {"id": item["id"], "_msg": "提交成功"}

    def upload_image(self, _):
        if "image" not in self.files:
            raise ApiError("请选择要上传的图片")
        fname, data = self.files["image"]
        if not data:
            raise ApiError("图片内容为空")
        if len(data) > 10 * 1024 * 1024:
            raise ApiError("图片不能超过10M")
        ext = os.path.splitext(fname)[1].lower()
        ext = ext if re.match(r"^\.[a-z0-9]{1,5}$", ext) else ".jpg"
        name = "%d_%s%s" % (time.time() * 1000, secrets.token_hex(4), ext)
        with open(os.path.join(self.server.upload_dir, name), "wb") as f:
            f.write(data)
        return {"ossUrl": self.base_url() + "files/" + name, "fileName": fname, "size": len(data)}

    # ---- locks ----
    def lock_list(self, _):
        shop = self.p("shopId")
        if shop and shop not in self.user["shopIds"]:
            raise ApiError("无权查看该门店")
        shops = [shop] if shop else self.user["shopIds"]
        page, size = max(self.int_p("pageNum", 1), 1), min(max(self.int_p("pageSize", 10), 1), 100)
        word, status, kind = self.p("community").lower(), self.p("keyStatus"), self.p("type")
        battery = self.p("batteryPercent").rstrip("%")
        if battery and not battery.isdigit():
            raise ApiError("电量筛选值不正确")
        rows = []
        for l in sorted(self.state.locks.values(), key=lambda x: x["id"]):
            if l["shopId"] not in shops or (word and word not in l["community"].lower()):
                continue
            if status and str(lock_status(l)) != status or kind and str(l["type"]) != kind:
                continue
            if battery and (l.get("battery") is None or l["battery"] >= int(battery)):
                continue
            rows.append(l)
        page_rows = rows[(page - 1) * size: page * size]
        return {"total": len(rows), "pageNum": page, "pageSize": size, "pages": math.ceil(len(rows) / size),
                "lockList": [{"lockId": l["id"], "shopId": l["shopId"], "community": l["community"],
                              "building": l["building"], "unit": l["unit"], "suiteNum": l["suiteNum"],
                              "type": l["type"], "brand": l["brand"], "brandStr": self.state.brands[str(l["brand"])],
                              "batteryPercent": battery_str(l), "keyStatus": lock_status(l),
                              "keyStatusStr": STATUS_STR[lock_status(l)], "mac": l["mac"],
                              "userName": [k["name"] for k in l["keys"]]} for l in page_rows]}

    def lock_detail(self, action):
        l = self.lock_of(action.rsplit("/", 1)[1])
        return {"lockInfo": {"id": l["id"], "type": l["type"], "typeString": TYPE_STR[l["type"]], "mac": l["mac"],
                             "brand": l["brand"], "brandString": self.state.brands[str(l["brand"])],
                             "batteryPercent": battery_str(l), "shopId": l["shopId"]},
                "houseInfo": {k: l[k] for k in ("community", "building", "unit", "suiteNum")},
                "userList": [key_row(l, k) for k in l["keys"]]}

    def once_pwd(self, _):
        if not self.p("lockId"):
            raise ApiError("门锁ID不能为空")
        l, user_id = self.lock_of(self.p("lockId")), self.p("userId", "0")
        if user_id != "0":
            k = next((k for k in l["keys"] if k["userId"] == user_id), None)
            if k is None:
                raise ApiError("该用户没有此门锁的钥匙")
            if k["status"] != 1:
                raise ApiError("该用户的钥匙已被冻结，无法生成临时密码")
        if l.get("battery") == 0:
            raise ApiError("门锁电量耗尽，无法生成临时密码")
        pwd = "%08d" % secrets.randbelow(100000000)
        l.setdefault("oncePwds", []).append({"userId": user_id, "pwd": pwd, "time": time.time()})
        return {"oncePwd": pwd, "lockId": l["id"], "validMinutes": 30,
                "expireTime": time.strftime("%Y-%m-%d %H:%M", time.localtime(time.time() + 1800))}

    def find_key(self, relation_id):
        for l in self.state.locks.values():
            for k in l["keys"]:
                if k["relationId"] == relation_id:
                    return self.lock_of(l["id"]), k
        raise ApiError("钥匙不存在")

    def update_key_status(self, action):
        l, k = self.find_key(action.rsplit("/", 1)[1])
        k["status"] = 0 if k["status"] == 1 else 1
        return {"relationId": k["relationId"], "keyStatus": k["status"],
                "_msg": "冻结成功" if k["status"] == 0 else "激活成功"}

    def delete_key(self, _):
        if not self.p("lockId"):
            raise ApiError("门锁ID不能为空")
        l, phone = self.lock_of(self.p("lockId")), self.p("phone")
        k = next((k for k in l["keys"] if k["mobile"] == phone), None)
        if k is None:
            raise ApiError("该手机号没有此门锁的钥匙")
        l["keys"].remove(k)
        return {"lockId": l["id"], "phone": phone, "_msg": "删除成功"}

    def create_key(self, _):
        if not self.p("lockId"):
            raise ApiError("门锁ID不能为空")
        l = self.lock_of(self.p("lockId"))
        name, phone = self.p("tenantName"), re.sub(r"\s", "", self.p("tenantPhone"))
        if not name:
            raise ApiError("请输入租客姓名")
        if not PHONE_RE.match(phone):
            raise ApiError("请输入正确的手机号")
        start, end = self.int_p("startTime", 0), self.int_p("endTime", 0)
        if start <= 0 or end <= 0:
            raise ApiError("请选择有效期")
        if start >= end:
            raise ApiError("起始时间应小于结束时间")
        if end < time.time() * 1000:
            raise ApiError("结束时间已过期")
        if any(k["mobile"] == phone for k in l["keys"]):
            raise ApiError("该手机号已有此门锁的钥匙")
        known = next((k["userId"] for x in self.state.locks.values() for k in x["keys"] if k["mobile"] == phone), None)
        fmt = lambda ms: time.strftime("%Y-%m-%d %H:%M", time.localtime(ms / 1000))
        k = {"relationId": self.state.new_id(), "userId": self.p("userId") or known or self.state.new_id(),
             "name": name, "mobile": phone, "start": fmt(start), "end": fmt(end), "status": 1}
        l["keys"].append(k)
        return dict(key_row(l, k), _msg="授权成功")


ROUTES = {
    "index/getUsernameByPhone": ("GET", False, Handler.get_username),
    "index/login/sms": ("GET", False, Handler.send_sms),
    "index/code/login": ("GET", False, Handler.code_login),
    "updateDeviceInfo": ("POST", True, Handler.device_info),
    "appIndex/getShopAndIconList": ("GET", True, Handler.shops_and_icons),
    "user/myApprove": ("GET", True, Handler.my_approve),
    "user/roleMenu": ("GET", True, Handler.role_menu),
    "user/versionIndex": ("POST", True, Handler.version_index),
    "user/myHouse": ("GET", True, Handler.my_house),
    "user/saveUserSuggest": ("POST", True, Handler.save_suggest),
    "upload/uploadImage": ("POST", True, Handler.upload_image),
    "lock/list": ("POST", True, Handler.lock_list),
    "lock/onecePwd": ("GET", True, Handler.once_pwd),
    "lock/deleteKey": ("GET", True, Handler.delete_key),
    "lock/createKey4H5": ("POST", True, Handler.create_key),
}
PREFIX_ROUTES = {
    "lock/detail/": ("GET", True, Handler.lock_detail),
    "lock/updateKeyStatus/": ("GET", True, Handler.update_key_status),
}


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        # The TLS handshake runs here, in the request's own thread, so one slow client blocks no one.
        try:
            request = self.ssl_context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            if not isinstance(e, (ssl.SSLEOFError, ConnectionError)):  # a bare port probe is no failure
                print("TLS handshake failed from %s: %s" % (client_address[0], e), flush=True)
            return
        super().finish_request(request, client_address)

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ConnectionError, ssl.SSLError, TimeoutError)):
            super().handle_error(request, client_address)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--dir", default=os.path.join(ROOT, "target", "stub-server"))
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--seed", default=os.path.join(ROOT, "stubs", "seed.json"))
    a = ap.parse_args()
    d = os.path.abspath(a.dir)
    os.makedirs(os.path.join(d, "uploads"), exist_ok=True)
    cert, key = ensure_cert(d)
    with open(a.seed, encoding="utf-8") as f:
        seed = json.load(f)
    server = Server((a.bind, a.port), Handler)
    server.ssl_context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.ssl_context.load_cert_chain(cert, key)
    server.state = State(copy.deepcopy(seed), os.path.join(d, "sms_outbox.txt"))
    server.upload_dir, server.files_dir = os.path.join(d, "uploads"), os.path.join(d, "files")
    server.apk_name = make_files(server.files_dir, seed["version"]["version_name"])
    print("API stand-in for %s on https://%s:%d/manage/ (dir %s, trust store %s)"
          % (", ".join(HOSTS), a.bind, a.port, d, os.path.join(d, "truststore.jks")), flush=True)
    for u in seed["users"]:
        print("  user %s %s phone %s shops %s" % (u["id"], u["name"], u["phone"], ",".join(u["shopIds"])), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
