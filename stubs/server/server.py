#!/usr/bin/env python3
"""Stand-in for the app's server (Python 3 standard library only).

Run: python3 stubs/server/server.py [--port 8765] [--seed seed.json]

Every call is POST /api/<name> with form fields (multipart for uploadImages), always carrying
uid and token; answers are the JSON the beans in src/main/java/com/rallevik/android/api read.
GET /img/<name>.png gives a computed picture (/img/qr.png a QR code), GET /page/<name>.html a
tiny page, GET /upload/<id>/<file> an uploaded image. State lives in memory; uploaded files go
to a temporary directory that is removed on exit.

Stdout carries only "listening on 127.0.0.1:<port>" once ready and one
"SMS <type> <mobile> code <code>" line per verification code (the stand-in SMS gateway).
"""
import argparse
import email.parser
import email.policy
import hashlib
import html
import json
import os
import re
import secrets
import shutil
import signal
import struct
import tempfile
import threading
import time
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 5  # size of every paged list
LOCK = threading.Lock()
NO_LOGIN, STALE = "请先登录", "登录已失效，请重新登录"


def out(line):
    print(line, flush=True)


def now():
    return time.strftime("%Y-%m-%d %H:%M")


def to_int(v, default=0):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def paged(items, page, first=1, size=PAGE):
    start = (page - first) * size
    return items[start:start + size] if start >= 0 else []


def newer(a, b):
    """True when dotted version a is newer than b."""
    pa, pb = ([to_int(x) for x in re.findall(r"\d+", v)] for v in (a, b))
    n = max(len(pa), len(pb))
    return pa + [0] * (n - len(pa)) > pb + [0] * (n - len(pb))


def ok(info, **kw):
    return dict(error=200, info=info, **kw)


def err(info, code=1, **kw):
    return dict(error=code, info=info, **kw)


class NeedLogin(Exception):
    """Raised by calls that need a user; code adds the opinion fields (responseCode code), listing
    keeps info an (empty) list object, since the list screens read error 2 from a list answer."""

    def __init__(self, code=None, listing=False):
        self.code, self.listing = code, listing


# ---------------------------------------------------------------- images

def png(width, height, rows, gray):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + r for r in rows)
    head = struct.pack(">IIBBBBB", width, height, 8, 0 if gray else 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


@lru_cache(maxsize=256)
def solid_png(name):
    """A 240x160 picture in a light colour derived from the name."""
    colour = bytes(96 + b % 128 for b in hashlib.md5(name.encode()).digest()[:3])
    return png(240, 160, [colour * 240] * 160, False)


def qr_png(matrix, scale=8, quiet=4):
    size = (len(matrix) + 2 * quiet) * scale
    blank = b"\xff" * size
    rows = [blank] * (quiet * scale)
    for line in matrix:
        row = b"\xff" * (quiet * scale) + b"".join(
            (b"\x00" if m == "1" else b"\xff") * scale for m in line) + b"\xff" * (quiet * scale)
        rows += [row] * scale
    rows += [blank] * (quiet * scale)
    return png(size, size, rows, True)


# ---------------------------------------------------------------- state

class Store:
    def __init__(self, seed):
        self.s = seed
        self.users = {}
        for u in seed["users"]:
            u = dict(u, token="", votetoken="")
            u.setdefault("isvip", 0)
            u.setdefault("quota", 0)
            u["follows"] = {k: dict(v) for k, v in u.get("follows", {}).items()}
            u["companies"] = set(u.get("companies", []))
            self.users[u["uid"]] = u
        self.news = {n["id"]: n for n in seed["news"]}
        self.menu_of = {cid: (parent, name) for parent, items in seed["menus"].items()
                        for cid, name in items}
        self.page_of_menu = {ch["menu"]: pid for pid, ch in seed["channels"].items()}
        self.comments = [dict(c, likes=c.get("likes", 0), to=c.get("to", ""), liked=set())
                         for c in seed["comments"]]
        self.favs = [tuple(f) for f in seed["favorites"]]
        self.ballots = [tuple(b) for b in seed["ballots"]]
        self.feedback = [dict(f, id=i + 1) for i, f in enumerate(seed["feedback"])]
        self.companies = {c[0]: c for c in seed["companies"]}
        self.zhuanbao = {c[0]: c[1] for c in seed["zhuanbao"]}
        self.clusters = {c[0]: c for c in seed["clusters"]}
        self.docs = sorted(seed["documents"], key=lambda d: d["time"], reverse=True)
        self.reports = {r[0]: r for r in seed["reports"]}
        self.uploads = []
        self.codes = {}
        self.updir = tempfile.mkdtemp(prefix="rallevik-uploads-")
        self.next_cid = max(to_int(c["cid"]) for c in self.comments) + 1

    # -- lookups
    def page_of(self, n):
        parent = self.menu_of.get(n["cid"], ("", ""))[0]
        return self.page_of_menu.get(parent, parent)

    def subject_entry(self, tid):
        for n in self.s["news"]:
            if n.get("tid") == tid:
                return n
        sub = self.s["subjects"][tid]
        return {"id": "s" + tid, "tid": tid, "cid": "", "style": 1, "title": sub["title"], "time": sub["time"]}

    def count(self, on):
        return sum(1 for c in self.comments if c["on"] == on)

    def target_title(self, on):
        if on[0] == "t":
            return self.s["subjects"].get(on[1:], {}).get("title", "")
        return self.news.get(on[1:], {}).get("title", "")

    def city_status(self, u, city):
        """(focusStatus, tips, remainDays) of special-report city for user u."""
        if not u.get("isvip"):
            return -1, "您还不是VIP用户，开通VIP后可查看城市专报", 0
        if city in u.get("denied", []):
            return -1, "您没有查看该城市专报的权限，请联系客服", 0
        f = u["follows"].get(city)
        if f:
            st = f["status"]
            days = f.get("remainDays", 0)
            tips = {1: "已关注", 3: "试用中，剩余%d天" % days, 4: "该城市专报已过期，请联系客服续费"}[st]
            return st, tips, days
        used = sum(1 for f in u["follows"].values() if f["status"] in (1, 3))
        if used >= u.get("quota", 0):
            return 2, "您关注的城市数量已达上限（%d个），无法再关注" % u.get("quota", 0), 0
        return 0, "确定关注%s吗？关注后将占用一个名额（剩余%d个）" % (
            self.zhuanbao[city], u["quota"] - used), 0


class Req:
    def __init__(self, st, form, files, base):
        self.st, self.form, self.files, self.base = st, form, files, base
        token = form.get("token", "")
        u = st.users.get(to_int(form.get("uid"), -1))
        self.user = u if u and token and u["token"] == token else None
        self.stale = bool(token) and self.user is None

    def get(self, k, d=""):
        return self.form.get(k, d)

    def int(self, k, d=0):
        return to_int(self.form.get(k), d)

    def need(self, code=None, listing=False):
        if not self.user:
            raise NeedLogin(code, listing)
        return self.user

    def img(self, name):
        return "%s/img/%s.png" % (self.base, name)

    def page(self, name):
        return "%s/page/%s.html" % (self.base, name)


# ---------------------------------------------------------------- json builders

def channel_info(st, cid):
    parent, cname = st.menu_of.get(cid, ("", ""))
    pid = st.page_of_menu.get(parent, parent)
    return {"cid": cid, "cname": cname, "pid": pid, "pname": st.s["channels"].get(pid, {}).get("name", "")}


def vote_fields(q, vid):
    v = q.st.s["votes"][vid]
    return {"voteid": vid, "votename": v["name"], "description": v["desc"], "bgimage": q.img("vote-%s-bg" % vid),
            "validperiod": v["period"], "userlimit": v["userlimit"], "useritems": v["useritems"],
            "isvalid": v["valid"], "memo": v["memo"], "top1image": q.img("vote-%s-top1" % vid),
            "top2image": q.img("vote-%s-top2" % vid), "itemimage": q.img("vote-%s-item" % vid)}


def news_json(q, n):
    st = q.st
    style = n.get("style", 0)
    kind = n.get("type", "")
    d = {"newsid": "0" if n.get("tid") else n["id"], "tid": n.get("tid", ""), "title": n["title"],
         "style": style, "pic": [q.base + p for p in n["pics"]][:style] if "pics" in n else
         [q.img("n%s-%d" % (n["id"], k + 1)) for k in range(1 if style == 4 else style)],
         "comments": st.count(("t" + n["tid"]) if n.get("tid") else ("n" + n["id"])),
         "formattime": n.get("time", ""), "channelid": n["cid"], "channelinfo": channel_info(st, n["cid"]),
         "type": kind, "url": q.page("share-" + n["id"]), "withparam": n.get("withparam", 0),
         "isvideo": n.get("isvideo", 0), "videoduration": n.get("duration", ""), "displayorder": n.get("order", 0)}
    if kind == "vote":
        d["url"] = q.page("vote-" + n["vote"])
    elif kind == "realvote":
        d.update(vote_fields(q, n["vote"]))
    elif n.get("tid"):
        d["url"] = q.page("subject-" + n["tid"])
    return d


def comment_json(q, c, with_replies=True):
    st = q.st
    u = st.users.get(c["uid"], {})
    kids = [k for k in st.comments if k["to"] == c["cid"]]
    d = {"cid": c["cid"], "uid": str(c["uid"]), "username": u.get("username", ""),
         "avatar": q.img("avatar-%s" % c["uid"]), "comment": c["text"], "likes": c["likes"],
         "dateline": c["time"], "replycount": len(kids)}
    if with_replies:
        d["replies"] = [comment_json(q, k, False) for k in kids[:3]]
    return d


def item_list(q, vid):
    """Items of a vote in display order, with votes, rank and percentage."""
    v = q.st.s["votes"][vid]
    counts = {i[0]: 0 for i in v["items"]}
    for b in q.st.ballots:
        if b[1] == vid and b[2] in counts:
            counts[b[2]] += 1
    total = sum(counts.values())
    items = []
    for pos, (iid, title, desc) in enumerate(v["items"]):
        items.append({"itemid": iid, "voteid": vid, "title": title, "picture": q.img("vote-%s-%s" % (vid, iid)),
                      "description": desc, "votes": counts[iid], "displayorder": pos + 1,
                      "linktitle": "查看详情", "links": q.page("item-%s-%s" % (vid, iid)),
                      "percentage": "%.1f%%" % (100.0 * counts[iid] / total if total else 0)})
    ranked = sorted(items, key=lambda i: (-i["votes"], i["displayorder"]))
    for r, i in enumerate(ranked):
        i["rank"] = r + 1
    return items, ranked


def vote_head(q, vid):
    u = q.user
    voted = int(bool(u) and any(b[0] == u["uid"] and b[1] == vid for b in q.st.ballots))
    return dict(vote_fields(q, vid), picwidth=240, picheight=160, voted=voted)


def doc_json(q, d, body=False):
    j = {"id": d["id"], "documentId": d["id"], "irUrltitle": d["title"], "irSitename": d["site"],
         "irUrltime": d["time"], "createTime": d["time"], "reviewCount": d.get("reviews", 0),
         "author": d.get("author", ""), "type": d.get("type", 0), "irContent": q.page("source-" + d["id"])}
    for k in range({1: 1, 3: 3}.get(d.get("type", 0), 0)):
        j["pic%d" % (k + 1)] = q.img("doc-%s-%d" % (d["id"], k + 1))
    return j


def cluster_json(q, c, ranking):
    n = sum(1 for d in q.st.docs if d["cluster"] == c[0])
    return {"clusterId": c[0], "clusterName": c[2], "clusterNum": max(0, n - 1), "publicDate": c[3],
            "ranking": ranking}


def opinion(data, code=200, state="success"):
    return {"responseCode": code, "state": state, "responseData": data}


# ---------------------------------------------------------------- calls: channels and news

def api_getChannel(q):
    st, pid = q.st, q.get("pageid", "1")
    page = q.int("page", 1)
    items = [n for n in st.s["news"] if st.page_of(n) == pid]
    info = {"newslist": {"content": [news_json(q, n) for n in paged(items, page)]}}
    slides = st.s["channels"].get(pid, {}).get("slides", [])
    if page == 1 and slides:
        info["slideshow"] = {"content": [{"type": "", "newsid": i, "title": st.news[i]["title"],
                                          "pic": q.img("slide-" + i)} for i in slides]}
    return ok(info)


def api_getChannelCategory(q):
    cid = q.get("cid")
    items = [n for n in q.st.s["news"] if n["cid"] == cid]
    return ok({"content": [news_json(q, n) for n in paged(items, q.int("page", 1))]})


def api_getChannelMenus(q):
    pid = q.get("pid")
    return ok({"content": [{"cid": c, "channelname": name, "pid": pid} for c, name in q.st.s["menus"].get(pid, [])]})


def api_getWeather(q):
    w = q.st.s["weather"].get(q.get("cid"))
    return ok({"content": w}) if w else err("暂无该城市天气", 404)


def api_getLocation(q):
    cid = q.st.s["current_city"]
    return ok({"channelname": q.st.menu_of[cid][1], "cid": cid})


def api_checkUpdate(q):
    v = q.st.s["version"]
    if newer(v["newest"], q.get("version")):
        return ok("发现新版本", result=1, url=q.page(v["page"]), version=v["newest"])
    return ok("已是最新版本", result=0, url="", version=v["newest"])


def api_getNewsDetails(q):
    st, nid = q.st, q.get("newsid")
    if q.int("iscluster") == 1:
        r = st.reports.get(to_int(nid, -1))
        if not r:
            return err("月报不存在", 404)
        pic = q.img("report-%d" % r[0])
        month = [c for c in st.clusters.values() if c[1] == r[1] and c[3].startswith(r[2])]
        docs = sum(1 for d in st.docs if d["cluster"] in [c[0] for c in month])
        body = "<h4>%s</h4><p><img src=\"%s\" style=\"width:100%%\"/></p><p>本月%s共监测到舆情热点%d个、相关文章%d篇。</p>%s" % (
            r[3], pic, st.zhuanbao.get(r[1], ""), len(month), docs,
            "".join("<p>%d. %s（%s）</p>" % (i + 1, html.escape(c[2]), c[3]) for i, c in enumerate(month)))
        return ok({"newsid": str(r[0]), "title": r[3], "subtitle": "", "author": "舆情中心", "laiyuan": "样例资讯",
                   "publishtime": r[2], "html": body, "favorited": 0, "shareurl": q.page("share-r%d" % r[0]),
                   "summary": r[3], "isvideo": 0, "video": "", "images": [pic],
                   "channelinfo": {"cid": r[1], "cname": st.zhuanbao.get(r[1], ""), "pid": "100", "pname": "地方"}})
    n = st.news.get(nid)
    if not n or n.get("tid"):
        return err("新闻不存在", 404)
    pics = [q.base + p for p in n["pics"]] if "pics" in n else [q.img(n.get("img") or "n%s-body" % nid)]
    summary = n.get("summary", n["title"])
    body = ("<p>%s</p>%s<p>%s。%s（%s）</p>"
            % (html.escape(summary), "".join("<p><img src=\"%s\" style=\"width:100%%\"/></p>" % p for p in pics),
               html.escape(n["title"]), html.escape(summary), html.escape(n.get("from", ""))))
    fav = int(bool(q.user) and (q.user["uid"], "n", nid) in st.favs)
    return ok({"newsid": nid, "title": n["title"], "subtitle": "", "author": n.get("author", ""),
               "laiyuan": n.get("from", ""), "publishtime": n.get("published", "2024-" + n.get("time", "")), "html": body,
               "favorited": fav, "shareurl": q.page("share-" + nid), "summary": summary,
               "isvideo": n.get("isvideo", 0), "video": "", "images": pics, "channelinfo": channel_info(st, n["cid"])})


def api_search(q):
    word = q.get("word").strip()
    hits = [n for n in q.st.s["news"] if word and word in n["title"] and not n.get("tid") and not n.get("type")]
    return ok({"content": [news_json(q, n) for n in paged(hits, q.int("page", 1))]})


def api_getSubjectInfo(q):
    tid = q.get("tid")
    sub = q.st.s["subjects"].get(tid)
    if not sub:
        return err("专题不存在", 404)
    fav = int(bool(q.user) and (q.user["uid"], "t", tid) in q.st.favs)
    return ok({"tid": tid, "title": sub["title"], "publishtime": sub["time"], "favorited": fav,
               "shareurl": q.page("subject-" + tid), "pic": q.img("subject-" + tid),
               "newslist": [news_json(q, q.st.news[i]) for i in sub["news"]]})


# ---------------------------------------------------------------- calls: comments, likes, favourites

def comment_list(q, on):
    tops = [c for c in reversed(q.st.comments) if c["on"] == on and not c["to"]]
    return ok({"total": q.st.count(on), "content": [comment_json(q, c) for c in paged(tops, q.int("page", 1))]})


def api_getCommentList(q):
    return comment_list(q, "n" + q.get("newsid"))


def api_getSubjectCommentList(q):
    return comment_list(q, "t" + q.get("tid"))


def api_getReplyList(q):
    cid = q.get("cid")
    kids = [c for c in q.st.comments if cid and c["to"] == cid]
    return ok({"total": len(kids), "content": [comment_json(q, c, False) for c in paged(kids, q.int("page", 1))]})


def add_comment(q, on, exists):
    u = q.need()
    text = q.get("content").strip()
    if not text:
        return err("评论内容不能为空")
    to = q.get("tocid")
    if to:
        parent = next((c for c in q.st.comments if c["cid"] == to), None)
        if not parent:
            return err("评论不存在")
        on, to = parent["on"], parent["to"] or parent["cid"]
    elif not exists:
        return err("内容不存在")
    q.st.comments.append({"cid": str(q.st.next_cid), "on": on, "uid": u["uid"], "text": text, "time": now(),
                          "likes": 0, "to": to, "liked": set()})
    q.st.next_cid += 1
    return ok("回复成功" if to else "评论成功", cid=str(q.st.next_cid - 1))


def api_sendComment(q):
    nid = q.get("newsid")
    return add_comment(q, "n" + nid, nid in q.st.news)


def api_sendSubjectComment(q):
    tid = q.get("tid")
    return add_comment(q, "t" + tid, tid in q.st.s["subjects"])


def api_dolike(q):
    u = q.need()
    c = next((c for c in q.st.comments if c["cid"] == q.get("cid")), None)
    if not c:
        return err("评论不存在")
    if u["uid"] in c["liked"]:
        return err("您已经赞过了")
    c["liked"].add(u["uid"])
    c["likes"] += 1
    return ok("点赞成功", likes=c["likes"])


def set_fav(q, kind, key, exists):
    u = q.need()
    if not exists:
        return err("内容不存在")
    f = (u["uid"], kind, key)
    if f in q.st.favs:
        q.st.favs.remove(f)
    if q.int("state", 1) == 1:
        q.st.favs.append(f)
        return ok("收藏成功")
    return ok("已取消收藏")


def api_favrite(q):
    nid = q.get("newsid")
    return set_fav(q, "n", nid, nid in q.st.news and not q.st.news[nid].get("tid"))


def api_subjectFavrite(q):
    return set_fav(q, "t", q.get("tid"), q.get("tid") in q.st.s["subjects"])


def api_getFavoriteList(q):
    u = q.need(listing=True)
    mine = [f for f in reversed(q.st.favs) if f[0] == u["uid"]]
    items = [q.st.news[f[2]] if f[1] == "n" else q.st.subject_entry(f[2]) for f in paged(mine, q.int("page", 1))]
    return ok({"content": [news_json(q, n) for n in items]})


# ---------------------------------------------------------------- calls: votes

def find_vote(q):
    vid = q.get("voteid")
    return vid if vid in q.st.s["votes"] else None


def api_getVoteDetails(q):
    vid = find_vote(q)
    if not vid:
        return err("投票不存在", 404)
    return ok(dict(vote_head(q, vid), items=item_list(q, vid)[0]))


def api_getVoteRankDetails(q):
    vid = find_vote(q)
    if not vid:
        return err("投票不存在", 404)
    return ok(dict(vote_head(q, vid), items=paged(item_list(q, vid)[1], q.int("page", 1))))


def api_getVoteInfo(q):
    vid = find_vote(q)
    if not vid:
        return err("投票不存在", 404)
    return ok({"pagetitle": "投票规则", "pageurl": q.page("voterule-" + vid)})


def api_vote(q):
    u = q.need()
    vid = find_vote(q)
    if not vid:
        return err("投票不存在")
    v = q.st.s["votes"][vid]
    iid = q.get("itemid")
    if iid not in [i[0] for i in v["items"]]:
        return err("投票选项不存在")
    if not v["valid"]:
        return err("投票已结束")
    mine = [b for b in q.st.ballots if b[0] == u["uid"] and b[1] == vid]
    if any(b[2] == iid for b in mine):
        return err("您已经投过该选项了")
    if v["useritems"] and len(mine) >= v["useritems"]:
        return err("每人最多可投%d项" % v["useritems"])
    q.st.ballots.append((u["uid"], vid, iid, now()))
    return ok("投票成功")


# ---------------------------------------------------------------- calls: accounts

def login_info(q, u, message):
    u["token"], u["votetoken"] = secrets.token_hex(16), secrets.token_hex(8)
    return ok({"uid": u["uid"], "username": u["username"], "token": u["token"], "avatar": q.img("avatar-%d" % u["uid"]),
               "info": message, "votetoken": u["votetoken"], "isvip": u.get("isvip", 0)})


def by_mobile(st, mobile):
    return next((u for u in st.users.values() if u["mobile"] == mobile), None)


def api_sendVerifySms(q):
    kind, mobile = q.get("type"), q.get("mobile").strip()
    if kind not in ("register", "forgetpass"):
        return err("验证码类型错误")
    if not re.fullmatch(r"1\d{10}", mobile):
        return err("手机号码格式错误")
    known = by_mobile(q.st, mobile)
    if kind == "register" and known:
        return err("该手机号已注册")
    if kind == "forgetpass" and not known:
        return err("该手机号未注册")
    code = "%06d" % secrets.randbelow(1000000)
    q.st.codes[(kind, mobile)] = code
    out("SMS %s %s code %s" % (kind, mobile, code))
    return ok("验证码已发送")


def check_code(q, kind, mobile):
    code = q.get("code").strip()
    return bool(code) and q.st.codes.get((kind, mobile)) == code


def api_register(q):
    st = q.st
    name, mobile, password = q.get("username").strip(), q.get("mobile").strip(), q.get("password")
    if not name or not password or not mobile:
        return err("请填写完整信息")
    if not check_code(q, "register", mobile):
        return err("验证码错误")
    if any(u["username"] == name for u in st.users.values()):
        return err("用户名已存在")
    if by_mobile(st, mobile):
        return err("该手机号已注册")
    del st.codes[("register", mobile)]
    uid = max(st.users) + 1
    st.users[uid] = u = {"uid": uid, "username": name, "password": password, "mobile": mobile, "isvip": 0,
                         "quota": 0, "follows": {}, "companies": set(), "token": "", "votetoken": ""}
    return login_info(q, u, "注册成功")


def api_login(q):
    name = q.get("username").strip()
    u = next((u for u in q.st.users.values() if name and name in (u["username"], u["mobile"])), None)
    if not u or u["password"] != q.get("password"):
        return err("用户名或密码错误")
    return login_info(q, u, "登录成功")


def api_forget(q):
    mobile, password = q.get("mobile").strip(), q.get("password")
    u = by_mobile(q.st, mobile)
    if not u:
        return err("该手机号未注册")
    if not password:
        return err("请输入新密码")
    if not check_code(q, "forgetpass", mobile):
        return err("验证码错误")
    del q.st.codes[("forgetpass", mobile)]
    u["password"] = password
    return ok("密码修改成功")


def api_logout(q):
    u = q.need()
    u["token"] = u["votetoken"] = ""
    return ok("退出成功")


# ---------------------------------------------------------------- calls: feedback, uploads, my lists

def api_feedback(q):
    text = q.get("info").strip()
    if not text:
        return err("反馈内容不能为空")
    q.st.feedback.append({"id": len(q.st.feedback) + 1, "uid": q.user["uid"] if q.user else None,
                          "text": text, "time": now(), "reply": ""})
    return ok("反馈成功")


def api_uploadImages(q):
    u = q.need()
    title = q.get("title").strip()
    if not title:
        return err("请填写标题")
    cid = q.get("cid")
    if cid and cid not in dict(q.st.s["menus"]["21"]):
        return err("栏目不存在")
    up = {"id": len(q.st.uploads) + 1, "uid": u["uid"], "time": now(), "files": [],
          "fields": {k: v for k, v in q.form.items() if k not in ("uid", "token")}}
    folder = os.path.join(q.st.updir, str(up["id"]))
    os.makedirs(folder)
    for n in range(1, 5):
        f = q.files.get("image%d" % n)
        if f:
            ext = os.path.splitext(f[0])[1].lower()
            name = "image%d%s" % (n, ext if re.fullmatch(r"\.\w{1,5}", ext) else ".jpg")
            path = os.path.join(folder, name)
            with open(path, "wb") as fh:
                fh.write(f[1])
            up["files"].append({"part": "image%d" % n, "filename": f[0], "path": path, "size": len(f[1]), "name": name})
    q.st.uploads.append(up)
    pics = ["/upload/%d/%s" % (up["id"], f["name"]) for f in up["files"]]
    up["newsid"] = str(max(to_int(i) for i in q.st.news) + 1)
    n = {"id": up["newsid"], "cid": cid, "style": 3 if len(pics) >= 3 else min(len(pics), 1), "title": title,
         "time": up["time"][5:], "published": up["time"], "summary": q.get("content"),
         "author": u["username"], "from": "随手拍", "pics": pics}
    q.st.s["news"].insert(0, n)
    q.st.news[n["id"]] = n
    return ok("上传成功", id=up["id"], images=len(up["files"]))


def api_getMyComment(q):
    st, u = q.st, q.need(listing=True)
    me, kind = u["uid"], q.int("type")
    me_json = {"uid": str(me), "username": u["username"], "avatar": q.img("avatar-%d" % me)}

    def on_json(c):
        n = st.news.get(c["on"][1:]) if c["on"][0] == "n" else None
        pic = news_json(q, n)["pic"][:1] if n else [q.img("subject-" + c["on"][1:])]
        d = {"cid": c["cid"], "newsid": c["on"][1:] if n else "", "comment": c["text"], "likes": c["likes"],
             "dateline": c["time"], "title": st.target_title(c["on"]), "isshown": 1}
        if pic:
            d["pic"] = pic
        return d

    user = me_json
    if kind == 0:
        mine = {c["cid"] for c in st.comments if c["uid"] == me}
        rows = []
        for c in reversed(st.comments):
            if c["to"] in mine and c["uid"] != me:
                d = on_json(c)
                d.update(uid=str(c["uid"]), username=st.users[c["uid"]]["username"], avatar=q.img("avatar-%s" % c["uid"]))
                rows.append(d)
        user = None
    elif kind == 1:
        rows = [{"cid": "f%d" % f["id"], "newsid": "", "title": f["text"], "comment": f.get("reply", ""),
                 "dateline": f["time"]} for f in reversed(st.feedback) if f["uid"] == me]
    elif kind == 2:
        rows = []
        for up in reversed(st.uploads):
            if up["uid"] == me:
                d = {"cid": "u%d" % up["id"], "newsid": up["newsid"], "title": up["fields"].get("title", ""),
                     "comment": up["fields"].get("content", ""), "dateline": up["time"]}
                if up["files"]:
                    d["pic"] = [q.base + st.news[up["newsid"]]["pics"][0]]
                rows.append(d)
    elif kind == 3:
        votes = {}
        for b in st.ballots:
            if b[0] == me:
                votes.pop(b[1], None)
                votes[b[1]] = b
        rows = []
        for vid, b in reversed(list(votes.items())):
            titles = [i[1] for i in st.s["votes"][vid]["items"]
                      if any(x[0] == me and x[1] == vid and x[2] == i[0] for x in st.ballots)]
            rows.append(dict(vote_fields(q, vid), pubtime=b[3], comments="投给了：" + "、".join(titles)))
    elif kind == 4:
        rows = [on_json(c) for c in reversed(st.comments) if c["uid"] == me]
    else:
        rows = []
    info = {"total": len(rows), "content": paged(rows, q.int("page", 1))}
    if user:
        info["user"] = user
    return ok(info)


# ---------------------------------------------------------------- calls: info pages

def api_getAboutus(q):
    return ok(q.page("about"))


def api_getProtool(q):
    return ok(q.page("service"))


def api_getCopyRight(q):
    return ok(q.page("copyright"))


def api_getSerice(q):
    return ok(q.page("agreement"))


# ---------------------------------------------------------------- calls: opinion

def docs_page(q, docs, page, first=1, key="documentList"):
    return opinion({key: [doc_json(q, d) for d in paged(docs, page, first)], "total": len(docs)})


def api_getKuaiBaoList(q):
    return docs_page(q, q.st.docs, q.int("page", 1))


def company_docs(q, company):
    u = q.need(401)
    if company not in q.st.companies:
        return None, opinion("企业不存在", 404, "fail")
    if company not in u["companies"]:
        return None, opinion("您还未关注该企业，无法查看", 403, "fail")
    return [d for d in q.st.docs if company in d.get("companies", [])], None


def api_getCompanyKuaiBaoList(q):
    docs, bad = company_docs(q, q.int("companyid"))
    return bad or docs_page(q, docs, q.int("page", 1), key="rows")


def api_getCompanyList(q):
    u = q.need(401)
    if not u.get("isvip"):
        return opinion("您还不是VIP用户，无法查看企业舆情", 403, "fail")
    rows = [{"companyId": c[0], "companyName": c[1], "companyShortname": c[2], "display": 1,
             "isFocus": int(c[0] in u["companies"])} for c in q.st.companies.values()]
    return opinion(paged(rows, q.int("page", 0), 0))


def api_focusCompany(q):
    u = q.need(401)
    cid = q.int("companyid")
    if not u.get("isvip"):
        return opinion("您还不是VIP用户，无法关注企业", 403, "fail")
    if cid not in q.st.companies:
        return opinion("企业不存在", 404, "fail")
    if q.int("state", 1) == 1:
        u["companies"].add(cid)
        return opinion("关注成功")
    u["companies"].discard(cid)
    return opinion("已取消关注")


def api_getVipInfo(q):
    u = q.need()
    info = u.get("vipinfo") if u.get("isvip") else "您还不是VIP用户，请联系客服开通企业舆情服务"
    return ok({"uid": u["uid"], "vipstatus": int(bool(u.get("isvip"))), "vipinfo": info})


def api_getZhuanbaoList(q):
    u = q.need(200)
    return opinion([{"cityId": int(c), "cityName": name, "focusStatus": q.st.city_status(u, c)[0]}
                    for c, name in q.st.zhuanbao.items()])


def api_getCityStatus(q):
    u = q.need(200)
    city = str(q.int("cityid", -1))
    if city not in q.st.zhuanbao:
        return opinion("该城市暂未开通专报", 200, "fail")
    status, tips, days = q.st.city_status(u, city)
    if status == 0:
        u["follows"][city] = {"status": 1}
    return opinion({"cityId": int(city), "cityName": q.st.zhuanbao[city], "focusStatus": status,
                    "tips": tips, "remainDays": days})


def city_access(q, city, code=None):
    """None when the user may read the city's reports, else the refusal message."""
    u = q.need(code)
    if city not in q.st.zhuanbao:
        return "该城市暂未开通专报"
    status, tips, _ = q.st.city_status(u, city)
    return None if status in (1, 3) else (tips if status != 0 else "请先关注该城市")


def api_getMonthReport(q):
    city = str(q.int("cityid", -1))
    refused = city_access(q, city)
    if refused:
        return {"error": 403, "info": [], "msg": refused}
    rows = [{"docdate": r[2], "newsid": r[0], "title": r[3]} for r in q.st.reports.values() if r[1] == city]
    return {"error": 200, "info": sorted(rows, key=lambda r: r["docdate"], reverse=True)}


def city_clusters(q, city):
    return [c for c in q.st.clusters.values() if c[1] == city]


def api_getOpinionCityNews(q):
    city = str(q.int("cityid", -1))
    refused = city_access(q, city, 401)
    if refused:
        return opinion(refused, 403, "fail")
    rows = [cluster_json(q, c, i + 1) for i, c in enumerate(city_clusters(q, city))]
    return opinion(paged(rows, q.int("page", 1)))


def api_getClusterDetails(q):
    c = q.st.clusters.get(q.int("clusterid", -1))
    if not c:
        return opinion("聚类不存在", 404, "fail")
    docs = [d for d in q.st.docs if d["cluster"] == c[0]]
    sources = {}
    for d in docs:
        sources[d["site"]] = sources.get(d["site"], 0) + 1
    return opinion({"documentList": [doc_json(q, d) for d in docs], "sourceList": sources,
                    "clusterName": c[2], "publicDate": c[3]})


def api_getYunQingDetails(q):
    d = next((d for d in q.st.docs if d["id"] == q.get("documentid")), None)
    if not d:
        return opinion("文档不存在", 404, "fail")
    pic = q.img("doc-%s-1" % d["id"])
    body = "<p>%s</p><p><img src=\"%s\" style=\"width:100%%\"/></p><p>来源：%s　作者：%s　时间：%s</p>" % (
        html.escape(d["title"]), pic, d["site"], d.get("author", ""), d["time"])
    return opinion({"documentId": d["id"], "irUrltitle": d["title"], "irUrltime": d["time"], "irContent": body,
                    "irSitename": d["site"], "irChannel": q.st.clusters[d["cluster"]][2],
                    "irUrlname": q.page("source-" + d["id"]), "author": d.get("author", "")})


def api_opinionSearch(q):
    frm, word = q.int("from", 1), q.get("word").strip()
    typeid = q.int("typeid")
    if frm == 2:
        city = str(typeid)
        refused = city_access(q, city, 401)
        if refused:
            return opinion(refused, 403, "fail")
        rows = [cluster_json(q, c, i + 1) for i, c in enumerate(city_clusters(q, city))]
        # The city search takes fewer than 10 rows on its first page as the last page.
        return opinion(paged([r for r in rows if word and word in r["clusterName"]], q.int("page", 0), 0, 10))
    if frm == 3:
        docs, bad = company_docs(q, typeid)
        if bad:
            return bad
    else:
        docs = q.st.docs
    return docs_page(q, [d for d in docs if word and word in d["title"]], q.int("page", 1))


API = {name[4:]: fn for name, fn in list(globals().items()) if name.startswith("api_")}


# ---------------------------------------------------------------- pages

def page_html(st, base, name, query):
    q = Req(st, {}, {}, base)
    paras = []
    if name in st.s["pages"]:
        title, text = st.s["pages"][name]
        paras = [text]
    else:
        m = re.fullmatch(r"(vote|voterule|share|subject|source|item)-(r?\d+)(?:-(\d+))?", name)
        if not m:
            return None
        kind, key, sub = m.groups()
        if kind in ("vote", "voterule", "item") and key not in st.s["votes"]:
            return None
        if kind == "vote":
            v = st.s["votes"][key]
            title = v["name"]
            u = st.users.get(to_int(query.get("id", [""])[0], -1))
            ok_user = u and u["votetoken"] and query.get("token", [""])[0] == u["votetoken"]
            paras = ["当前用户：%s" % u["username"] if ok_user else "未登录", v["desc"]]
            paras += ["%s：%d票（%s）" % (i["title"], i["votes"], i["percentage"]) for i in item_list(q, key)[1]]
        elif kind == "voterule":
            v = st.s["votes"][key]
            title = "投票规则"
            paras = [v["name"], "投票时间：" + v["period"], "每人每个选项限投一票，最多可投%d项。" % v["useritems"]]
        elif kind == "item":
            it = next((i for i in item_list(q, key)[0] if i["itemid"] == sub), None)
            if not it:
                return None
            title, paras = it["title"], [it["description"], "当前票数：%d" % it["votes"]]
        elif kind == "share":
            n = st.news.get(key) or {}
            r = st.reports.get(to_int(key[1:], -1)) if key[0] == "r" else None
            if not n and not r:
                return None
            title = n["title"] if n else r[3]
            paras = [n.get("summary", "") if n else r[2]]
        elif kind == "subject":
            sub_ = st.s["subjects"].get(key)
            if not sub_:
                return None
            title, paras = sub_["title"], [st.news[i]["title"] for i in sub_["news"]]
        else:
            d = next((d for d in st.docs if d["id"] == key), None)
            if not d:
                return None
            title, paras = d["title"], ["%s　%s　%s" % (d["site"], d.get("author", ""), d["time"]), "（原文页面）"]
    body = "".join("<p>%s</p>" % html.escape(p) for p in paras)
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
            "content=\"width=device-width\"><title>%s</title></head><body><h3>%s</h3>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


# ---------------------------------------------------------------- http

def parse_form(ctype, body):
    if ctype.startswith("multipart/"):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        form, files = {}, {}
        for part in (msg.iter_parts() if msg.is_multipart() else []):
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            if part.get_filename() is not None:
                files[name] = (part.get_filename(), data)
            elif name:
                form[name] = data.decode("utf-8", "replace")
        return form, files
    pairs = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
    return {k: v[0] for k, v in pairs.items()}, {}


def make_handler(st, port):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, *args):
            pass

        def base(self):
            return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % port)

        def reply(self, code, body, ctype):
            self.send_response(code)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            if self.command != "HEAD":
                self.wfile.write(body)

        def reply_json(self, code, obj):
            self.reply(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

        def do_GET(self):
            url = urlsplit(self.path)
            m = re.fullmatch(r"/(img|page|upload)/(?:(\d+)/)?([\w.-]+?)\.(png|html|\w+)", url.path)
            kind, folder, name, ext = m.groups() if m else (None,) * 4
            if kind == "img" and ext == "png" and not folder:
                return self.reply(200, qr_png(tuple(st.s["qr"])) if name == "qr" else solid_png(name), "image/png")
            if kind == "page" and ext == "html" and not folder:
                with LOCK:
                    page = page_html(st, self.base(), name, parse_qs(url.query))
                if page:
                    return self.reply(200, page.encode("utf-8"), "text/html; charset=utf-8")
            if kind == "upload" and folder:
                up = next((u for u in st.uploads if u["id"] == int(folder)), None)
                f = next((f for f in up["files"] if f["name"] == name + "." + ext), None) if up else None
                if f:
                    with open(f["path"], "rb") as fh:
                        ctype = {"png": "image/png", "gif": "image/gif", "webp": "image/webp"}.get(ext, "image/jpeg")
                        return self.reply(200, fh.read(), ctype)
            self.reply(404, b"not found", "text/plain")

        do_HEAD = do_GET

        def do_POST(self):
            m = re.fullmatch(r"/api/(\w+)", urlsplit(self.path).path)
            fn = API.get(m.group(1)) if m else None
            body = self.rfile.read(to_int(self.headers.get("Content-Length"), 0))
            if not fn:
                return self.reply_json(404, err("接口不存在", 404))
            form, files = parse_form(self.headers.get("Content-Type", ""), body)
            with LOCK:
                q = Req(st, form, files, self.base())
                try:
                    answer = fn(q)
                except NeedLogin as e:
                    msg = STALE if q.stale else NO_LOGIN
                    answer = err({"content": [], "total": 0} if e.listing else msg, 2)
                    if e.code is not None:
                        answer.update(opinion(msg, e.code, "fail"))
            self.reply_json(200, answer)

    return Handler


def stop(*args):
    raise KeyboardInterrupt


def main():
    ap = argparse.ArgumentParser(description="Stand-in server for the app")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as fh:
        st = Store(json.load(fh))
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(st, args.port))
    srv.daemon_threads = True
    signal.signal(signal.SIGTERM, stop)
    out("listening on 127.0.0.1:%d" % srv.server_address[1])
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()
        shutil.rmtree(st.updir, ignore_errors=True)


if __name__ == "__main__":
    main()
