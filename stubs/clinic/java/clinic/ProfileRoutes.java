// Stands in for the clinic backend's doctor profile endpoints (the avatar upload).
package clinic;

import static clinic.AccountRoutes.str;
import static clinic.ClinicServer.fail;
import static clinic.ClinicServer.ok;
import static clinic.ClinicServer.on;

import com.google.gson.JsonObject;

import java.util.Base64;

class ProfileRoutes {

	static void register() {
		// The picture comes as Base64 text; it is stored and becomes the doctor's photoPath (relative to /YCYL/).
		on("photo/head", b -> {
			if (!"2".equals(str(b, "userType"))) return fail("用户类型错误");
			JsonObject d = ClinicServer.doctorBy("uid", str(b, "uid"));
			if (d == null) return fail("医生不存在");
			byte[] data;
			try {
				data = Base64.getMimeDecoder().decode(str(b, "photoStream"));
			} catch (IllegalArgumentException e) {
				return fail("图片格式错误");
			}
			if (data.length == 0) return fail("图片不能为空");
			String path = ClinicServer.putImage(data).substring("/YCYL/".length());
			d.addProperty("photoPath", path);
			JsonObject o = ok(null);
			o.addProperty("photoUrl", path);
			return o;
		});
	}
}
