# SkyGlow: global gnuplot settings of the Hammer projection (observer's view) of the upper hemisphere.
# Data: results_hammer.dat, columns x (-2..2), y (0 = horizon .. 1 = zenith), log10(value),
# view direction (azimuth in the centre of the plot); a regular grid with step 0.02.
# No terminal is set here: each system uses its default interactive terminal.
reset
stats "results_hammer.dat" using 4 nooutput
dir=STATS_max
# the title as a label, so that it stays close to the flat plot
set label 1 sprintf("Night sky radiance (log10), observer's view towards azimuth %.0f deg", dir) at graph 0.5, graph 1.15 center
set size ratio -1
set xrange [-2.05:2.05]
set yrange [-0.05:1.05]
unset ytics
unset key
set border 0
set palette defined (0 "black", 1 "#1a237e", 2 "#7b1fa2", 3 "#e65100", 4 "#ffeb3b", 5 "white")
set cblabel "log_{10} sky radiance"
set colorbox vertical

# azimuths along the horizon: the plot centre is the view direction, azimuth grows to the right
hx(l)=2*sin(l/2)/sqrt(1+cos(l/2))
az(l)=sprintf("%.0f", dir+l<0 ? dir+l+360 : (dir+l>=360 ? dir+l-360 : dir+l))
set xtics scale 0 out nomirror
set xtics (az(-180) hx(-pi), az(-90) hx(-pi/2), az(0) 0, az(90) hx(pi/2), az(180) hx(pi))
set xlabel "azimuth along the horizon (deg)"

# outline of the hemisphere, the altitude 30 and 60 degrees lines and the centre line,
# tabulated first (parametric), then drawn over the data
ex(h,l)=2*cos(h)*sin(l/2)/sqrt(1+cos(h)*cos(l/2))
ey(h,l)=sin(h)/sqrt(1+cos(h)*cos(l/2))
set parametric
set trange [-pi:pi]
set samples 200
set table $lines
plot ex(0,t),ey(0,t), 2*sin(t/2),cos(t/2), ex(pi/6,t),ey(pi/6,t), ex(pi/3,t),ey(pi/3,t), 0,(t+pi)/(2*pi)
unset table
unset parametric

# the grid starts a little above the horizon: its first row is stretched down to y=0
inside(x,y)=(x*x/4+y*y<=0.98)
plot "results_hammer.dat" using 1:2:(inside($1,$2) ? $3 : NaN) with image, \
     "results_hammer.dat" using 1:($2<0.06 ? 0.025 : NaN):(0.011):(0.025):(inside($1,0) ? $3 : NaN) \
        with boxxyerror fs solid 1.0 noborder lc palette, \
     $lines index 0:1 using 1:2 with lines lc rgb "#404040" lw 2, \
     $lines index 2:3 using 1:2 with lines lc rgb "#c0c0c0" dt 2, \
     $lines index 4 using 1:2 with lines lc rgb "#c0c0c0" dt 3
