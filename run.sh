#!/usr/bin/env bash
# Builds, tests and starts the MyBlast Control Panel here, with the stand-ins of stubs/ for the hosts it drives.
#   ./run.sh start [open]   builds, then starts the panel on target/install (a copy of dist/ made once);
#                           with "open" it also starts both services and opens the MyBlast page
#   ./run.sh test           builds and runs the tests on a fresh copy of dist/ in target/test-install
# Both need a display: under Xvfb run them as  xvfb-run -a ./run.sh ...
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
T=$ROOT/target
mode=${1:-start}
shift || true
mkdir -p "$T"

# Windows' sc, net, tasklist and taskkill
export PATH="$ROOT/stubs/bin:$PATH"
# NCBI's FTP site, this machine's name and localhost on the loopback address, for the JVM
printf '127.0.0.1 localhost ftp.ncbi.nih.gov %s\n' "$(hostname)" > "$T/hosts"
HOSTS="-Djdk.net.hosts.file=$T/hosts"
# the browser stand-in as the http and https handler
export XDG_DATA_HOME="$T/xdg/data" XDG_CONFIG_HOME="$T/xdg/config"
export MYBLAST_BROWSER_LOG="${MYBLAST_BROWSER_LOG:-$T/browser.log}"
mkdir -p "$XDG_DATA_HOME/applications" "$XDG_CONFIG_HOME"
printf '[Desktop Entry]\nType=Application\nName=Browser stand-in\nExec=%s %%u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\nNoDisplay=true\n' \
    "$ROOT/stubs/browser" > "$XDG_DATA_HOME/applications/myblast-browser.desktop"
printf '[Default Applications]\nx-scheme-handler/http=myblast-browser.desktop\nx-scheme-handler/https=myblast-browser.desktop\n' \
    > "$XDG_CONFIG_HOME/mimeapps.list"

case $mode in
    test)
        export MYBLAST_HOME="$T/test-install" MYBLAST_BROWSER_LOG="$T/test-browser.log"
        stop() { net stop tomcat5 >/dev/null 2>&1 || true; net stop myblast_mysql >/dev/null 2>&1 || true; }
        [ -d "$MYBLAST_HOME" ] && stop
        rm -rf "$MYBLAST_HOME" "$MYBLAST_BROWSER_LOG"
        cp -rL "$ROOT/dist" "$MYBLAST_HOME"
        trap stop EXIT
        # the tests start and stop their own FTP stand-in
        pkill -f "pyftpdlib -i 127.0.0.1 -p 21" || true
        # the program's default charset as on Windows, windows-1252, not UTF-8
        dbus-run-session -- mvn -B test -DargLine="$HOSTS -Dfile.encoding=windows-1252" "$@" ;;
    start)
        mvn -q -B -DskipTests package
        [ -d "$T/install" ] || cp -rL "$ROOT/dist" "$T/install"
        export MYBLAST_HOME="$T/install"
        # NCBI's FTP site: Debian's pyftpdlib, anonymous and read-only, on port 21; like the services it stays
        # up when the panel ends, so that a panel started again (which ends this one) still has it
        if ! (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null; then
            setsid /usr/bin/python3 -m pyftpdlib -i 127.0.0.1 -p 21 -d "$ROOT/stubs/ftp" >"$T/ftp.log" 2>&1 &
        fi
        dbus-run-session -- java "$HOSTS" -jar "$T/myblast-control-panel.jar" "$MYBLAST_HOME" "$@" ;;
    *)
        echo "usage: $0 start [open] | test" >&2; exit 1 ;;
esac
