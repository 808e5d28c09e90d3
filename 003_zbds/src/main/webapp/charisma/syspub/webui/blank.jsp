<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title></title></head><body></body></html>
