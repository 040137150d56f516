/*
 * Stand-in for the Google Maps JavaScript API, which can't be had here (no network). It offers only
 * the google.maps members that src/main/resources/web/ranges_map.htm calls, and draws them plainly
 * in SVG on a Mercator projection: markers as dots, polylines as lines, polygons as filled rings,
 * with fitBounds scaling the drawing to the bounds. No map tiles. The info window shows its content
 * in the top-left corner of the map; a click on it closes it.
 * The page loads it instead of Google's script when the system property ranges.mapsScript holds
 * this file's URL, e.g. -Dranges.mapsScript=file:///path/to/stubs/googlemaps/maps.js
 */
var google = { maps: {} };

(function(maps) {
	var SVG = "http://www.w3.org/2000/svg";
	var SIZE = 1000; // the map draws in a square view box of SIZE units

	maps.LatLng = function(lat, lng) {
		this.latValue = lat;
		this.lngValue = lng;
	};
	maps.LatLng.prototype.lat = function() { return this.latValue; };
	maps.LatLng.prototype.lng = function() { return this.lngValue; };

	maps.LatLngBounds = function() {
		this.south = 90;
		this.north = -90;
		this.west = 180;
		this.east = -180;
	};
	maps.LatLngBounds.prototype.extend = function(latLng) {
		this.south = Math.min(this.south, latLng.lat());
		this.north = Math.max(this.north, latLng.lat());
		this.west = Math.min(this.west, latLng.lng());
		this.east = Math.max(this.east, latLng.lng());
		return this;
	};

	/** Mercator world coordinates, 0 to 1 from west and north. */
	function project(lat, lng) {
		var sin = Math.sin(lat * Math.PI / 180);
		return { x: (lng + 180) / 360, y: 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
	}

	maps.Map = function(div, options) {
		this.div = div;
		this.div.style.position = "relative";
		this.svg = document.createElementNS(SVG, "svg");
		this.svg.setAttribute("viewBox", "0 0 " + SIZE + " " + SIZE);
		this.svg.setAttribute("width", "100%");
		this.svg.setAttribute("height", "100%");
		this.svg.style.display = "block";
		this.div.appendChild(this.svg);
		this.overlays = [];
		// the whole world until fitBounds
		this.centre = { x: 0.5, y: 0.5 };
		this.scale = SIZE;
	};
	maps.Map.prototype.fitBounds = function(bounds) {
		var sw = project(bounds.south, bounds.west);
		var ne = project(bounds.north, bounds.east);
		this.centre = { x: (sw.x + ne.x) / 2, y: (sw.y + ne.y) / 2 };
		this.scale = 0.9 * SIZE / (Math.max(ne.x - sw.x, sw.y - ne.y) || 1e-6);
		while (this.svg.firstChild) this.svg.removeChild(this.svg.firstChild);
		for (var i = 0; i < this.overlays.length; i++) this.overlays[i].draw();
	};
	maps.Map.prototype.toPoint = function(latLng) {
		var p = project(latLng.lat(), latLng.lng());
		return { x: SIZE / 2 + (p.x - this.centre.x) * this.scale, y: SIZE / 2 + (p.y - this.centre.y) * this.scale };
	};
	/** The LatLng under a mouse event on the map. */
	maps.Map.prototype.fromEvent = function(e) {
		var pt = this.svg.createSVGPoint();
		pt.x = e.clientX;
		pt.y = e.clientY;
		pt = pt.matrixTransform(this.svg.getScreenCTM().inverse());
		var x = this.centre.x + (pt.x - SIZE / 2) / this.scale;
		var y = this.centre.y + (pt.y - SIZE / 2) / this.scale;
		return new maps.LatLng(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))) * 180 / Math.PI, x * 360 - 180);
	};

	/** Common part of Marker, Polyline and Polygon: options.map adds it to the map and draws it. */
	function overlay(shape, options, makeElement) {
		shape.options = options;
		shape.listeners = {};
		shape.map = options.map;
		shape.draw = function() {
			var element = makeElement(shape.map);
			element.addEventListener("click", function(e) {
				var latLng = options.position || shape.map.fromEvent(e);
				var handlers = shape.listeners["click"] || [];
				for (var i = 0; i < handlers.length; i++) handlers[i]({ latLng: latLng });
			});
			shape.map.svg.appendChild(element);
		};
		shape.map.overlays.push(shape);
		shape.draw();
	}

	function pathData(map, path, close) {
		var d = "";
		for (var i = 0; i < path.length; i++) {
			var p = map.toPoint(path[i]);
			d += (i == 0 ? "M" : "L") + p.x + " " + p.y + " ";
		}
		return d + (close ? "Z " : "");
	}

	maps.SymbolPath = { CIRCLE: 0 };

	maps.Marker = function(options) {
		overlay(this, options, function(map) {
			var icon = options.icon;
			var p = map.toPoint(options.position);
			var circle = document.createElementNS(SVG, "circle");
			circle.setAttribute("cx", p.x);
			circle.setAttribute("cy", p.y);
			circle.setAttribute("r", icon.scale);
			circle.setAttribute("fill", icon.fillColor);
			circle.setAttribute("fill-opacity", icon.fillOpacity);
			circle.setAttribute("stroke", icon.strokeColor);
			circle.setAttribute("stroke-width", icon.strokeWeight);
			return circle;
		});
	};

	maps.Polyline = function(options) {
		overlay(this, options, function(map) {
			var line = document.createElementNS(SVG, "path");
			line.setAttribute("d", pathData(map, options.path, false));
			line.setAttribute("fill", "none");
			line.setAttribute("stroke", options.strokeColor);
			line.setAttribute("stroke-width", options.strokeWeight);
			return line;
		});
	};

	maps.Polygon = function(options) {
		overlay(this, options, function(map) {
			var d = "";
			for (var i = 0; i < options.paths.length; i++) d += pathData(map, options.paths[i], true);
			var polygon = document.createElementNS(SVG, "path");
			polygon.setAttribute("d", d);
			polygon.setAttribute("fill-rule", "evenodd");
			polygon.setAttribute("fill", options.fillColor);
			polygon.setAttribute("fill-opacity", options.fillOpacity);
			polygon.setAttribute("stroke", options.strokeColor);
			polygon.setAttribute("stroke-width", options.strokeWeight);
			return polygon;
		});
	};

	maps.InfoWindow = function() {
		this.box = document.createElement("div");
		this.box.setAttribute("style", "position: absolute; left: 10px; top: 10px; background: white; border: 1px solid gray; padding: 5px; font: 12px sans-serif;");
		var box = this.box;
		this.box.addEventListener("click", function() { box.parentNode.removeChild(box); });
	};
	maps.InfoWindow.prototype.setContent = function(content) { this.box.innerHTML = content; };
	maps.InfoWindow.prototype.setPosition = function(latLng) { this.position = latLng; };
	maps.InfoWindow.prototype.open = function(map) { map.div.appendChild(this.box); };

	maps.event = {
		addListener: function(instance, eventName, handler) {
			(instance.listeners[eventName] = instance.listeners[eventName] || []).push(handler);
		}
	};
})(google.maps);
