// yemeng_all.h - 神盾认证 C++17 单头文件客户端，HTTP 经 popen 调用 curl。
// 设置环境变量 YEMENG_API（如 http://127.0.0.1:8080）可替换编译进来的服务器地址。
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

struct Config {
    std::string baseUrl, appId, appSecret, appVersion = "1.0.0", wrapKeyId, wrapKeyHex;
    std::string cardPath = "/sdcard/km", devicePath = "/sdcard/imei", deviceId;
};

struct Announcement {
    std::string title, content;
};

struct Result {
    bool ok = false;
    int code = -1;
    std::string message, expiresAt, remainingText, session;
    long long remainingSeconds = -1;  // -1 表示次数卡
    long long remainingCount = -1;    // -1 表示时长卡
    int heartbeatInterval = 300;
    std::map<std::string, std::string> variables;
};

namespace detail {
using std::size_t;
using std::string;
const size_t npos = string::npos;

inline string strip_slash(string url) {
    while (!url.empty() && url.back() == '/') url.pop_back();
    return url;
}

inline string& compiled_base() {  // curl_prefix 记下的地址，run_curl 据此替换为 YEMENG_API
    static string base;
    return base;
}

inline string shell_quote(const string& s) {
    string out = "'";
    for (char ch : s) out += ch == '\'' ? string("'\\''") : string(1, ch);
    return out + "'";
}

inline string curl_prefix(const Config& config) {
    compiled_base() = strip_slash(config.baseUrl);
    return "curl -s -m 15 ";
}

// 执行 shell 命令并返回标准输出；命令里 '<编译地址> 换成 '<YEMENG_API>。
inline string run_curl(const string& command) {
    string cmd = command;
    const char* env = std::getenv("YEMENG_API");
    const string from = "'" + compiled_base();
    if (env && *env && from.size() > 1) {
        const string to = "'" + strip_slash(env);
        for (size_t p = cmd.find(from); p != npos; p = cmd.find(from, p + to.size())) cmd.replace(p, from.size(), to);
    }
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

// s[i] 是 '"'：解码字符串到 out（可为空），返回结束引号之后的位置。
inline size_t read_string(const string& s, size_t i, string* out) {
    for (++i; i < s.size() && s[i] != '"';) {
        char ch = s[i++];
        if (ch == '\\' && i < s.size()) {
            ch = s[i++];
            if (ch == 'u') {
                unsigned long cp = std::strtoul(s.substr(i, 4).c_str(), nullptr, 16);
                i += 4;
                if (cp >= 0xD800 && cp < 0xDC00 && s.compare(i, 2, "\\u") == 0) {
                    cp = 0x10000 + ((cp - 0xD800) << 10) + (std::strtoul(s.substr(i + 2, 4).c_str(), nullptr, 16) - 0xDC00);
                    i += 6;
                }
                int n = cp < 0x80 ? 0 : cp < 0x800 ? 1 : cp < 0x10000 ? 2 : 3;
                if (out) *out += static_cast<char>(n ? ((0xFF00 >> (n + 1)) & 0xFF) | (cp >> (6 * n)) : cp);
                while (out && n--) *out += static_cast<char>(0x80 | ((cp >> (6 * n)) & 0x3F));
                continue;
            }
            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
        }
        if (out) *out += ch;
    }
    return i + 1;
}

inline size_t skip_value(const string& s, size_t i) {
    i = skip_ws(s, i);
    if (i < s.size() && s[i] == '"') return read_string(s, i, nullptr);
    if (i < s.size() && (s[i] == '{' || s[i] == '[')) {
        for (int depth = 0; i < s.size();) {
            if (s[i] == '"') { i = read_string(s, i, nullptr); continue; }
            if (s[i] == '{' || s[i] == '[') ++depth;
            else if ((s[i] == '}' || s[i] == ']') && --depth == 0) return i + 1;
            ++i;
        }
        return i;
    }
    while (i < s.size() && !std::strchr(",}] \t\r\n", s[i])) ++i;
    return i;
}

inline size_t find_value(const string& s, const string& key) {  // 第一个 "key": 的值的位置
    const string quoted = "\"" + key + "\"";
    for (size_t p = s.find(quoted); p != npos; p = s.find(quoted, p + 1)) {
        size_t q = skip_ws(s, p + quoted.size());
        if (q < s.size() && s[q] == ':') return skip_ws(s, q + 1);
    }
    return npos;
}

inline string json_string(const string& s, const string& key, const string& def = "") {
    size_t v = find_value(s, key);
    if (v == npos || s.compare(v, 4, "null") == 0) return def;
    string out;
    if (s[v] == '"') read_string(s, v, &out);
    else out = s.substr(v, skip_value(s, v) - v);
    return out;
}

inline long long json_int(const string& s, const string& key, long long def = 0) {
    const string text = json_string(s, key);
    if (text == "true" || text == "false") return text == "true";
    char* end = nullptr;
    long long n = std::strtoll(text.c_str(), &end, 10);
    return end == text.c_str() ? def : n;
}

inline std::vector<Announcement> parse_announcements(const string& s) {
    std::vector<Announcement> list;
    size_t i = find_value(s, "announcements");
    if (i == npos || s[i] != '[') return list;
    for (++i; (i = skip_ws(s, i)) < s.size() && s[i] != ']';) {
        if (s[i] != '{') { ++i; continue; }
        const size_t end = skip_value(s, i);
        const string item = s.substr(i, end - i);
        list.push_back({json_string(item, "title"), json_string(item, "content")});
        i = end;
    }
    return list;
}

inline std::map<string, string> parse_variables(const string& s) {
    std::map<string, string> vars;
    size_t i = find_value(s, "variables");
    if (i == npos || s[i] != '{') return vars;
    for (++i; (i = skip_ws(s, i)) < s.size() && s[i] == '"';) {
        string key, value;
        i = skip_ws(s, read_string(s, i, &key));
        if (i >= s.size() || s[i] != ':') break;
        const size_t v = skip_ws(s, i + 1);
        i = skip_value(s, v);
        if (s[v] == '"') read_string(s, v, &value);
        else value = s.substr(v, i - v);
        vars[key] = value;
        i = skip_ws(s, i);
        if (i < s.size() && s[i] == ',') ++i;
    }
    return vars;
}

inline string json_escape(const string& s) {
    string out;
    for (char ch : s) {
        const char* esc = ch == '"' ? "\\\"" : ch == '\\' ? "\\\\" : ch == '\n' ? "\\n" : ch == '\r' ? "\\r" : ch == '\t' ? "\\t" : nullptr;
        if (esc) out += esc;
        else out += ch;
    }
    return out;
}

inline string trim(const string& s) {
    const size_t b = s.find_first_not_of(" \t\r\n");
    return b == npos ? string() : s.substr(b, s.find_last_not_of(" \t\r\n") - b + 1);
}

inline Result post(const Config& config, const string& path, const string& body) {
    const string resp = run_curl(curl_prefix(config) + "-H 'Content-Type: application/json' --data-binary " +
                                 shell_quote(body) + " " + shell_quote(strip_slash(config.baseUrl) + path));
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
    r.variables = parse_variables(resp);
    return r;
}

inline string body(const Config& config, const string& field, const string& value) {
    string device = trim(config.deviceId);
    if (device.empty()) {
        std::ifstream in(config.devicePath.c_str(), std::ios::binary);
        device = trim(string(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>()));
    }
    return "{\"app_id\":\"" + json_escape(config.appId) + "\",\"" + field + "\":\"" + json_escape(trim(value)) +
           "\",\"device_id\":\"" + json_escape(device) + "\",\"version\":\"" + json_escape(config.appVersion) + "\"}";
}
}  // namespace detail

// POST /api/v2/verify：校验卡密并绑定本设备。
inline Result verify(const std::string& card, const Config& config) {
    return detail::post(config, "/api/v2/verify", detail::body(config, "card", card));
}

// POST /api/v2/unbind：把本设备从卡密上解绑。
inline Result unbind(const std::string& card, const Config& config) {
    return detail::post(config, "/api/v2/unbind", detail::body(config, "card", card));
}

// POST /api/v2/heartbeat：续期会话（需服务器提供此接口，模板中默认注释）。
inline Result heartbeat(const std::string& session, const Config& config) {
    return detail::post(config, "/api/v2/heartbeat", detail::body(config, "session", session));
}

}  // namespace yemeng
