/*
 * libonlinepromo: the native engine of uk.co.zalnovik.onlinepromo.HelperService (JNI).
 *
 * The promo file is plain ASCII text, one NAME::value entry a line: the name with its "::" is the
 * key HelperService asks for, the value runs to the end of the line. Blank lines are skipped; a
 * line without "::" makes the file bad.
 *
 * Entries before the first BANNER:: line are the file's parameters:
 *   NETHOST::url       full URL of the next download (required)
 *   REFRESH::minutes   minutes between downloads (required)
 *   KILL::             any value: a kill file, whatever else it holds
 *   DELAY::n           banner requests at a moment skipped after a banner shows there (default 0)
 *   any other entry    read by HelperService as an integer (RB::, DATA1::, ADSTART_U::, VU:: ...)
 *                      or as a string (MGN::, BANNERSTOP::, VUP::, VU57:: ...)
 * Each BANNER::game line (game = the promoted game's GAME_ id) starts a banner record; the entries
 * after it, up to the next BANNER::, belong to that record:
 *   LETTER::c   the promoted app's appsToCheck letter; no banner once that letter, in either case,
 *               is among the installed or clicked apps
 *   STORE::s    1 Google Play, 2 Amazon; absent or 0 for both
 *   MOMENT::m   1 to 4 (HelperService.MOMENT_*); absent or 0 for every moment
 *   TEXT:: CODE:: BUTTON:: IMAGE:: LINK:: VERSION::   the banner, as HelperService.GetBanner uses them
 *
 * eng_ProcessPromoFile replaces the state: 1 for a file with NETHOST:: and REFRESH::, 2 for a kill
 * file, else 0; after 2 or 0 the state is empty. Getters answer -1 or an empty array where absent
 * (a banner's VERSION:: 0, no limit).
 * eng_GetBanner: delays[moment-1] counts down the requests still to skip at that moment, and
 * delays[4] is the last banner shown (its record number, from 1). A banner fits when it is for
 * another game, store and moment match and its app is neither installed nor clicked; the last one
 * shown is left out while others fit, and the seed picks among the rest.
 */
#include <jni.h>
#include <algorithm>
#include <cctype>
#include <cstdlib>
#include <fstream>
#include <map>
#include <string>
#include <vector>

#define JNI(type, name) extern "C" JNIEXPORT type JNICALL Java_uk_co_zalnovik_onlinepromo_HelperService_eng_1##name

typedef std::map<std::string, std::string> Entries;

static Entries sParams;
static std::vector<Entries> sBanners;
static int sChosen = -1;
static jint sDelays[5] = {1, 0, 0, 0, 0};

static std::string str(JNIEnv *env, jbyteArray a)
{
	std::string s;
	if(a != NULL)
	{
		s.resize(env->GetArrayLength(a));
		env->GetByteArrayRegion(a, 0, s.size(), (jbyte *)&s[0]);
	}
	return s.c_str(); // the clicks array is padded with NULs
}

static jbyteArray bytes(JNIEnv *env, const std::string &s)
{
	jbyteArray a = env->NewByteArray(s.size());
	env->SetByteArrayRegion(a, 0, s.size(), (const jbyte *)s.data());
	return a;
}

static std::string val(const Entries &e, const std::string &key)
{
	Entries::const_iterator i = e.find(key);
	return i == e.end() ? "" : i->second;
}

static int num(const Entries &e, const std::string &key)
{
	return e.count(key) ? atoi(val(e, key).c_str()) : -1;
}

static std::string chosen(const char *key)
{
	return sChosen < 0 ? "" : val(sBanners[sChosen], key);
}

JNI(jint, ProcessPromoFile)(JNIEnv *env, jobject, jbyteArray path)
{
	sParams.clear();
	sBanners.clear();
	sChosen = -1;
	std::ifstream in(str(env, path).c_str());
	if(!in)
		return 0;
	Entries params;
	std::vector<Entries> banners;
	std::string line;
	while(std::getline(in, line))
	{
		if(!line.empty() && line[line.size() - 1] == '\r')
			line.erase(line.size() - 1);
		if(line.empty())
			continue;
		size_t p = line.find("::");
		if(p == std::string::npos)
			return 0;
		std::string name = line.substr(0, p + 2);
		if(name == "BANNER::")
			banners.push_back(Entries());
		(banners.empty() ? params : banners.back())[name] = line.substr(p + 2);
	}
	if(params.count("KILL::"))
		return 2;
	if(!params.count("NETHOST::") || !params.count("REFRESH::"))
		return 0;
	sParams.swap(params);
	sBanners.swap(banners);
	return 1;
}

JNI(jint, GetBanner)(JNIEnv *env, jobject, jint seed, jint appID, jint store, jint moment, jintArray delays,
		jbyteArray appsinstalled, jint, jint, jbyteArray clicksmade, jint)
{
	std::fill(sDelays, sDelays + 5, 0);
	if(delays != NULL)
		env->GetIntArrayRegion(delays, 0, std::min(env->GetArrayLength(delays), 5), sDelays);
	sChosen = -1;
	if(moment < 1 || moment > 4)
		return 0;
	if(sDelays[moment - 1] > 0)
	{
		sDelays[moment - 1]--;
		return 0;
	}
	std::string seen = str(env, appsinstalled) + str(env, clicksmade);
	std::vector<int> fit;
	for(size_t i = 0; i < sBanners.size(); i++)
	{
		const Entries &b = sBanners[i];
		int s = atoi(val(b, "STORE::").c_str());
		int m = atoi(val(b, "MOMENT::").c_str());
		std::string c = val(b, "LETTER::");
		if(num(b, "BANNER::") == appID || (s != 0 && s != store) || (m != 0 && m != moment))
			continue;
		if(c.size() == 1 && (seen.find(tolower(c[0])) != std::string::npos || seen.find(toupper(c[0])) != std::string::npos))
			continue;
		fit.push_back(i);
	}
	if(fit.size() > 1)
		fit.erase(std::remove(fit.begin(), fit.end(), sDelays[4] - 1), fit.end());
	if(fit.empty())
		return 0;
	sChosen = fit[(unsigned)seed % fit.size()];
	sDelays[moment - 1] = std::max(num(sParams, "DELAY::"), 0);
	sDelays[4] = sChosen + 1;
	return 1;
}

JNI(jintArray, GetBanner_1Delays)(JNIEnv *env, jobject)
{
	jintArray a = env->NewIntArray(5);
	env->SetIntArrayRegion(a, 0, 5, sDelays);
	return a;
}

JNI(jbyteArray, GetBanner_1Text)(JNIEnv *env, jobject) { return bytes(env, chosen("TEXT::")); }
JNI(jbyteArray, GetBanner_1Code)(JNIEnv *env, jobject) { return bytes(env, chosen("CODE::")); }
JNI(jbyteArray, GetBanner_1Button)(JNIEnv *env, jobject) { return bytes(env, chosen("BUTTON::")); }
JNI(jbyteArray, GetBanner_1Image)(JNIEnv *env, jobject) { return bytes(env, chosen("IMAGE::")); }
JNI(jbyteArray, GetBanner_1Link)(JNIEnv *env, jobject) { return bytes(env, chosen("LINK::")); }
JNI(jint, GetBanner_1Version)(JNIEnv *, jobject) { return atoi(chosen("VERSION::").c_str()); }

JNI(jint, GetParameter)(JNIEnv *env, jobject, jbyteArray key) { return num(sParams, str(env, key)); }
JNI(jbyteArray, GetStringParameter)(JNIEnv *env, jobject, jbyteArray key) { return bytes(env, val(sParams, str(env, key))); }
JNI(jbyteArray, GetNetHost)(JNIEnv *env, jobject) { return bytes(env, val(sParams, "NETHOST::")); }
JNI(jint, GetTimeBeforeRefresh)(JNIEnv *, jobject) { return num(sParams, "REFRESH::"); }

// No callers: 1 while a good file is loaded, and the file's generic ad network
JNI(jint, GetShowPopupNow)(JNIEnv *, jobject, jint, jint) { return !sParams.empty(); }
JNI(jint, GetAdNetwork)(JNIEnv *, jobject, jint, jint) { return num(sParams, "ADNET__::"); }
