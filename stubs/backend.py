#!/usr/bin/env python3
"""A stand-in for the survey backend, for local runs; not the real service.

Usage: backend.py PORT. Listens on 127.0.0.1 and accepts what BrasaZo sends, as JSON: POST
/surveys/<id>/responses (a SurveyResponse) and /surveys/<id>/impressions (a SurveyImpressionRequest).
Prints each accepted request as one line: survey id, kind, body. Answers 400 to any other body.
"""
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ANSWERS = {"text": ("feedback", str), "symbol_rating": ("score", int)}


def valid(kind, body):
    if kind == "impressions":
        return body.get("event") in ("shown", "dismissed") and body.get("trigger") in ("manual", "eligibility")
    results = body.get("results", {})
    return isinstance(results, dict) and all(
        isinstance(a, dict) and a.get("type") in ANSWERS
        and isinstance(a.get(ANSWERS[a["type"]][0]), ANSWERS[a["type"]][1]) for a in results.values())


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = re.fullmatch(r"/surveys/([^/]+)/(responses|impressions)", self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            body = json.loads(raw)
            ok = isinstance(body, dict) and valid(path[2], body) if path else False
        except (ValueError, TypeError):
            ok = False
        if not path:
            self.send_response(404)
        elif not ok:
            self.send_response(400)
        else:
            print(path[1], path[2], raw.decode(), flush=True)
            self.send_response(204)
        self.end_headers()

    def log_message(self, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
