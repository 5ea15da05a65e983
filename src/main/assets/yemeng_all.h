// 神盾认证 C++17 单头文件客户端，经 popen 调用 curl。
// 设了环境变量 YEMENG_API（如 http://127.0.0.1:8080）时，它替换编译进来的服务器地址。
#pragma once
#include <algorithm>
#include <cctype>
#include <chrono>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <iostream>
#include <iterator>
#include <map>
#include <random>
#include <string>
#include <thread>
#include <vector>
#include <sys/stat.h>

namespace yemeng {
using std::size_t;
using std::string;

struct Config {
  string baseUrl, appId, appSecret, appVersion = "1.0.0", wrapKeyId, wrapKeyHex;
  string cardPath = "/sdcard/km", devicePath = "/sdcard/imei", deviceId;
};

struct Announcement {
  string title, content;
};

struct Result {
  bool ok = false;
  int code = -1;
  string message, expiresAt, remainingText, session;
  long long remainingSeconds = -1, remainingCount = -1;  // -1：次数卡 / 时长卡不适用
  int heartbeatInterval = 300;
  std::map<string, string> variables;
};

namespace detail {
const size_t npos = string::npos;

inline string strip_slash(string url) {
  while (!url.empty() && url.back() == '/') url.pop_back();
  return url;
}

inline string& compiled_base() {
  static string base;
  return base;
}

inline string quote(const string& s) {
  string out = "'";
  for (char ch : s) out += ch == '\'' ? string("'\\''") : string(1, ch);
  return out + "'";
}

inline string curl_prefix(const Config& config) {
  compiled_base() = strip_slash(config.baseUrl);
  return "curl -s -m 15 ";
}

// 运行 shell 命令并返回输出；设了 YEMENG_API 时把命令里的 '<编译地址> 换成它。
inline string run_curl(string cmd) {
  const char* env = std::getenv("YEMENG_API");
  const string from = "'" + compiled_base(), to = "'" + strip_slash(env ? env : "");
  for (size_t p = cmd.find(from); to.size() > 1 && from.size() > 1 && p != npos; p = cmd.find(from, p + to.size()))
    cmd.replace(p, from.size(), to);
  string out;
  if (FILE* pipe = popen(cmd.c_str(), "r")) {
    char buf[4096];
    for (size_t n; (n = std::fread(buf, 1, sizeof buf, pipe)) > 0;) out.append(buf, n);
    pclose(pipe);
  }
  return out;
}

inline size_t skip_ws(const string& s, size_t i) {
  while (i < s.size() && std::isspace(static_cast<unsigned char>(s[i]))) ++i;
  return i;
}

// s[i] 为 '"'：解码字符串到 out（可空），返回结束引号后的位置。
inline size_t read_string(const string& s, size_t i, string* out) {
  string tmp;
  for (++i; i < s.size() && s[i] != '"'; ++i) {
    char ch = s[i];
    if (ch == '\\' && ++i < s.size()) {
      ch = s[i];
      if (ch == 'u') {  // 仅基本平面
        const unsigned long cp = std::strtoul(s.substr(i + 1, 4).c_str(), nullptr, 16);
        const int n = cp < 0x80 ? 0 : cp < 0x800 ? 1 : 2;
        tmp += static_cast<char>(n ? ((0x780 >> n) & 0xFF) | cp >> 6 * n : cp);
        for (int k = n; k--;) tmp += static_cast<char>(0x80 | (cp >> 6 * k & 0x3F));
        i += 4;
        continue;
      }
      ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
    }
    tmp += ch;
  }
  if (out) *out = tmp;
  return i + 1;
}

inline size_t skip_value(const string& s, size_t i) {
  i = skip_ws(s, i);
  if (i < s.size() && s[i] == '"') return read_string(s, i, nullptr);
  for (int depth = 0; i < s.size(); ++i) {
    if (s[i] == '"') i = read_string(s, i, nullptr) - 1;
    else if (s[i] == '{' || s[i] == '[') ++depth;
    else if (s[i] == '}' || s[i] == ']') { if (depth-- == 0) return i; if (depth == 0) return i + 1; }
    else if (depth == 0 && std::strchr(", \t\r\n", s[i])) return i;
  }
  return i;
}

inline string value_text(const string& s, size_t v) {
  string out;
  if (s[v] == '"') read_string(s, v, &out);
  else out = s.substr(v, skip_value(s, v) - v);
  return out;
}

inline size_t find_value(const string& s, const string& key) {  // 第一个 "key": 的值的位置
  const string quoted = "\"" + key + "\"";
  for (size_t p = s.find(quoted); p != npos; p = s.find(quoted, p + 1)) {
    const size_t q = skip_ws(s, p + quoted.size());
    if (q < s.size() && s[q] == ':') return skip_ws(s, q + 1);
  }
  return npos;
}

// 对 s[i] 处的对象或数组的每个成员调用 f(键, 值起点)；数组成员的键为空。
template <class F>
inline void each(const string& s, size_t i, F f) {
  if (i >= s.size() || (s[i] != '{' && s[i] != '[')) return;
  const bool object = s[i] == '{';
  for (++i; (i = skip_ws(s, i)) < s.size() && s[i] != '}' && s[i] != ']';) {
    string key;
    if (object) i = skip_ws(s, read_string(s, i, &key)) + 1;
    const size_t v = skip_ws(s, i);
    f(key, v);
    i = skip_ws(s, skip_value(s, v));
    if (i < s.size() && s[i] == ',') ++i;
  }
}

inline string json_string(const string& s, const string& key, const string& def = "") {
  const size_t v = find_value(s, key);
  return v == npos || s.compare(v, 4, "null") == 0 ? def : value_text(s, v);
}

inline long long json_int(const string& s, const string& key, long long def = 0) {
  const string text = json_string(s, key);
  if (text == "true" || text == "false") return text == "true";
  char* end = nullptr;
  const long long n = std::strtoll(text.c_str(), &end, 10);
  return end == text.c_str() ? def : n;
}

inline std::vector<Announcement> parse_announcements(const string& s) {
  std::vector<Announcement> list;
  each(s, find_value(s, "announcements"), [&](const string&, size_t v) {
    const string item = s.substr(v, skip_value(s, v) - v);
    list.push_back({json_string(item, "title"), json_string(item, "content")});
  });
  return list;
}

inline string json_escape(const string& s) {
  string out;
  for (char ch : s) {
    if (ch == '"' || ch == '\\') out += '\\';
    if (ch == '\n' || ch == '\r' || ch == '\t') out += ch == '\n' ? "\\n" : ch == '\r' ? "\\r" : "\\t";
    else out += ch;
  }
  return out;
}

inline string trim(const string& s) {
  const size_t b = s.find_first_not_of(" \t\r\n");
  return b == npos ? string() : s.substr(b, s.find_last_not_of(" \t\r\n") - b + 1);
}

inline Result post(const Config& config, const string& path, const string& field, const string& value) {
  string device = trim(config.deviceId);
  if (device.empty()) {
    std::ifstream in(config.devicePath.c_str(), std::ios::binary);
    device = trim(string(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>()));
  }
  const string body = "{\"app_id\":\"" + json_escape(config.appId) + "\",\"" + field + "\":\"" +
      json_escape(trim(value)) + "\",\"device_id\":\"" + json_escape(device) + "\",\"version\":\"" +
      json_escape(config.appVersion) + "\"}";
  const string resp = run_curl(curl_prefix(config) + "-H 'Content-Type: application/json' --data-binary " +
                               quote(body) + " " + quote(strip_slash(config.baseUrl) + path));
  Result r;
  const size_t v = find_value(resp, "ok");
  r.ok = v != npos && resp.compare(v, 4, "true") == 0;
  r.code = static_cast<int>(json_int(resp, "code", r.ok ? 0 : -1));
  r.message = json_string(resp, "message", trim(resp).empty() ? "无法连接服务器" : "服务器返回格式错误");
  if (!r.ok) return r;
  r.expiresAt = json_string(resp, "expires_at");
  r.remainingText = json_string(resp, "remaining_text");
  r.session = json_string(resp, "session");
  r.remainingSeconds = json_int(resp, "remaining_seconds", -1);
  r.remainingCount = json_int(resp, "remaining_count", -1);
  r.heartbeatInterval = static_cast<int>(json_int(resp, "heartbeat_interval", 300));
  each(resp, find_value(resp, "variables"), [&](const string& k, size_t at) { r.variables[k] = value_text(resp, at); });
  return r;
}
}  // namespace detail

// POST /api/v2/verify：校验卡密并绑定本设备。
inline Result verify(const string& card, const Config& config) {
  return detail::post(config, "/api/v2/verify", "card", card);
}

// POST /api/v2/unbind：把本设备从卡密上解绑。
inline Result unbind(const string& card, const Config& config) {
  return detail::post(config, "/api/v2/unbind", "card", card);
}

// POST /api/v2/heartbeat：续期会话（需服务器提供此接口）。
inline Result heartbeat(const string& session, const Config& config) {
  return detail::post(config, "/api/v2/heartbeat", "session", session);
}
}  // namespace yemeng
