# SkyGlow: global gnuplot settings of the polar plot (God's view) of the night sky.
# Data: results_polar.dat, columns y=Z*sin(Az) (east), x=Z*cos(Az) (north), log10(value);
# the zenith distance Z is the radius, the horizon is the circle r=90, azimuth 0 = north.
# No terminal is set here: each system uses its default interactive terminal.
reset
set title "Night sky radiance (log10), God's view"
set size ratio -1
set xrange [-90:90]
set yrange [-90:90]
unset xtics
unset ytics
unset key
set border 0
set palette defined (0 "black", 1 "#1a237e", 2 "#7b1fa2", 3 "#e65100", 4 "#ffeb3b", 5 "white")
set cblabel "log_{10} sky radiance"
set colorbox vertical

# the scattered points are interpolated on a regular grid first
set dgrid3d 91,91 qnorm 4
set table $grid
splot "results_polar.dat" using 1:2:3
unset table
unset dgrid3d

# horizon, zenith distances 30 and 60 degrees, cardinal points
set object 1 circle at 0,0 size 90 front fillstyle empty border lc rgb "white" lw 2
set object 2 circle at 0,0 size 60 front fillstyle empty border lc rgb "#c0c0c0" dt 2
set object 3 circle at 0,0 size 30 front fillstyle empty border lc rgb "#c0c0c0" dt 2
set label 1 "N" at 0,84 center front tc rgb "white" font ",14"
set label 2 "S" at 0,-84 center front tc rgb "white" font ",14"
set label 3 "E" at 84,0 center front tc rgb "white" font ",14"
set label 4 "W" at -84,0 center front tc rgb "white" font ",14"
set label 5 "zenith" at 0,0 center front tc rgb "white" font ",9"

set view map
set pm3d map interpolate 3,3
splot $grid using 1:2:3 with pm3d
