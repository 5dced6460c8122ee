/*
 * Keeps the catalogue of upgrades and stores each player's level of every upgrade as a score in a
 * scoreboard objective named after the upgrade id. It turns those levels into offers, gun flags,
 * player attributes and cosmetic armor. Offers flow from drawChoices through canOffer and
 * prerequisitesMet, which read levels back through level; setLevel and enforcePrerequisites write
 * them and keep exclusive pairs and dependent upgrades consistent. The scoreboard is the shared
 * state, and level and the record's setLevel create a missing objective on demand. After levels
 * change, applyAllToPlayer pushes effects onto the player and every gun stack in the inventory,
 * and display text comes from the French or English maps chosen per player.
 */
package net.mcreator.upgun.game.upgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.random.RandomGenerator;

import net.mcreator.upgun.game.UpGunGameManager;
import net.mcreator.upgun.game.UpGunText;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Static-only holder. ALL holds only ScoreUpgrade instances built by upgrade(), so every
 * GameUpgrade behaviour reachable from this class is the record near the bottom.
 */
public final class UpgradeRegistry {
	/**
	 * Maps a dependent upgrade id to the id it needs at level 1 or more. prerequisitesMet reads it
	 * as its last resort, and enforcePrerequisites reads it to zero a dependent whose base has
	 * dropped to 0. No value here is also a key, so one pass over the map settles every chain.
	 * prerequisitesMet answers for multiplied_boost before it reaches this map, but
	 * enforcePrerequisites still uses that entry. Map.ofEntries rejects duplicate keys when the
	 * class initialises, and its iteration order is unspecified.
	 */
	private static final Map<String, String> PREREQUISITES = Map.ofEntries(Map.entry("dash_impact", "dash"),
			Map.entry("fire_dash", "dash"), Map.entry("explosive_clone", "clone"), Map.entry("armed_clone", "clone"),
			Map.entry("voodoo_clone", "clone"), Map.entry("sharp_grapple", "grapple"),
			Map.entry("multiplied_boost", "local_boost"), Map.entry("in_my_sights", "scope"),
			Map.entry("tactical_slide", "slide"), Map.entry("double_dash", "dash"),
			Map.entry("pendulum_grapple", "grapple"), Map.entry("clone_swap", "clone"),
			Map.entry("fire_absorption", "cooling"), Map.entry("cryo_absorption", "cryo_armor"));

	/**
	 * French display names keyed by upgrade id, used by localizedName when UpGunText.french is
	 * true for the player. An id missing here falls back to the name given in ALL.
	 */
	private static final Map<String, String> FR_NAMES = Map.ofEntries(
			Map.entry("rapid_fire", "Tir rapide"),
			Map.entry("sharp_bullets", "Balles aiguisées"),
			Map.entry("bullet_speed", "Balles rapides"),
			Map.entry("laser_sight", "Viseur laser"),
			Map.entry("multishot", "Tir multiple"),
			Map.entry("explosive_bullets", "Balles explosives"),
			Map.entry("bullet_fragments", "Éclats de balles"),
			Map.entry("heavy_bullets", "Balles lourdes"),
			Map.entry("life_steal", "Vol de vie"),
			Map.entry("healing_bullets", "Balles soignantes"),
			Map.entry("crit_chance", "La chancla"),
			Map.entry("crit_power", "Meilleures critiques"),
			Map.entry("insurance", "Assurance"),
			Map.entry("magazine", "Extension de chargeur"),
			Map.entry("sniper", "Sniper"),
			Map.entry("regeneration", "Régénération"),
			Map.entry("health_boost", "Boost de vie"),
			Map.entry("reload_pro", "Pro du rechargement"),
			Map.entry("steel_calves", "Mollets d'acier"),
			Map.entry("super_jump", "Super saut"),
			Map.entry("last_flame", "Dernière flamme"),
			Map.entry("post_mortem_grenade", "Grenade post mortem"),
			Map.entry("grenade_antigravity", "Grenade anti-gravité"),
			Map.entry("grenade_fragmentation", "Grenade à fragmentation"),
			Map.entry("grenadeception", "Grenadeception"),
			Map.entry("grenade_reactive", "Grenade réactive"),
			Map.entry("grenade_knockback", "Grenade répulsive"),
			Map.entry("grenade_smoke", "Grenade fumigène"),
			Map.entry("incendiary_grenade", "Grenade incendiaire"),
			Map.entry("knife_damage", "Couteau pointu"),
			Map.entry("knife_speed", "À couteau sorti"),
			Map.entry("medical_knife", "Couteau médical"),
			Map.entry("ricochet", "Ricochet"),
			Map.entry("headshot", "Pleine tête"),
			Map.entry("homing_bullets", "Balles autoguidées"),
			Map.entry("fire_bullets", "Balles de feu"),
			Map.entry("piercing_bullets", "Balles perçantes"),
			Map.entry("scope", "Viseur"),
			Map.entry("auto_repair", "Auto réparation"),
			Map.entry("local_boost", "Boost local"),
			Map.entry("multiplied_boost", "Boost multiplié"),
			Map.entry("charged_shot", "Tir chargé"),
			Map.entry("dash", "Dash"),
			Map.entry("dash_impact", "Dash percutant"),
			Map.entry("fire_dash", "Dash de feu"),
			Map.entry("clone", "Clone"),
			Map.entry("explosive_clone", "Clone explosif"),
			Map.entry("armed_clone", "Clone armé"),
			Map.entry("voodoo_clone", "Clone vaudou"),
			Map.entry("excitement", "Excitation"),
			Map.entry("grapple", "Grappin"),
			Map.entry("sharp_grapple", "Grappin aiguisé"),
			Map.entry("helmet", "Casque"),
			Map.entry("cooling", "Armure de feu"),
			Map.entry("fire_absorption", "Absorption ardente"),
			Map.entry("will_to_live", "Rage de vivre"),
			Map.entry("omniscient", "Omniscient"),
			Map.entry("running_rage", "Rage de courir"),
			Map.entry("repairer", "Réparateur"),
			Map.entry("reset", "Reset"),
			Map.entry("in_my_sights", "Je t'ai en mire"),
			Map.entry("slam", "Slam"),
			Map.entry("slide", "Glissade"),
			Map.entry("illegal_cleats", "Crampons non réglementés"),
			Map.entry("teleport_disc", "Disque de téléportation"),
			Map.entry("piercing_gaze", "Regard perçant"),
			Map.entry("flying_magazine", "Chargeur volant"),
			Map.entry("ice_pick", "Pic à glace"),
			Map.entry("throwing_knife", "Couteau de lancer"),
			Map.entry("stock_knife", "Couteau de crosse"),
			Map.entry("equivalent_exchange", "Échange équivalent"),
			Map.entry("shotgun", "Fusil à pompe"),
			Map.entry("laser", "Laser"),
			Map.entry("grenade_launcher_upgrade", "Lance-grenades"),
			Map.entry("sticky_grenade", "Grenade collante"),
			Map.entry("extra_choice", "Choix élargi"),
			Map.entry("aim_ready", "Mise en joue"),
			Map.entry("red_mark", "Marque rouge"),
			Map.entry("glass_cannon", "Canon de verre"),
			Map.entry("trigger_discipline", "Doigt sur la détente"),
			Map.entry("tactical_slide", "Glissade tactique"),
			Map.entry("chambered_round", "Balle chambrée"),
			Map.entry("ghost_ammo", "Munition fantôme"),
			Map.entry("recoil_motor", "Recul moteur"),
			Map.entry("remote_detonator", "Détonateur à distance"),
			Map.entry("cryo_grenade", "Grenade cryogénique"),
			Map.entry("cryo_armor", "Armure anti-cryo"),
			Map.entry("cryo_absorption", "Absorption cryogénique"),
			Map.entry("bomb_suit", "Démineur"),
			Map.entry("swap_grenade", "Grenade de permutation"),
			Map.entry("grenade_sonar", "Sonar explosif"),
			Map.entry("double_dash", "Double dash"),
			Map.entry("pendulum_grapple", "Grappin pendulaire"),
			Map.entry("dynamic_landing", "Réception dynamique"),
			Map.entry("air_brake", "Frein aérien"),
			Map.entry("clone_swap", "Échange avec le clone"),
			Map.entry("victory_shield", "Bouclier de victoire"),
			Map.entry("adaptive_armor", "Plaque adaptative"),
			Map.entry("emergency_extraction", "Extraction d'urgence"),
			Map.entry("thermal_purge", "Purge thermique"),
			Map.entry("ammo_armor", "Armure de munitions"),
			Map.entry("team_link", "Lien d'équipe"),
			Map.entry("second_chance", "Deuxième chance"),
			Map.entry("reserve_card", "Carte en réserve"),
			Map.entry("specialization", "Spécialisation"),
			Map.entry("joker", "Joker"),
			Map.entry("upgrade_recycling", "Recyclage d'amélioration"),
			Map.entry("flash", "Flash")
	);

	/**
	 * English counterpart of FR_NAMES, chosen for every player for whom UpGunText.french is false.
	 * A key with no matching upgrade in ALL is simply never looked up.
	 */
	private static final Map<String, String> EN_NAMES = Map.ofEntries(
			Map.entry("rapid_fire", "Rapid fire"),
			Map.entry("sharp_bullets", "Sharp bullets"),
			Map.entry("bullet_speed", "Fast bullets"),
			Map.entry("laser_sight", "Laser sight"),
			Map.entry("multishot", "Multishot"),
			Map.entry("explosive_bullets", "Explosive bullets"),
			Map.entry("bullet_fragments", "Bullet fragments"),
			Map.entry("heavy_bullets", "Heavy bullets"),
			Map.entry("life_steal", "Life steal"),
			Map.entry("healing_bullets", "Healing bullets"),
			Map.entry("crit_chance", "La chancla"),
			Map.entry("crit_power", "Better crits"),
			Map.entry("insurance", "Insurance"),
			Map.entry("magazine", "Extended magazine"),
			Map.entry("sniper", "Sniper"),
			Map.entry("regeneration", "Regeneration"),
			Map.entry("health_boost", "Health boost"),
			Map.entry("reload_pro", "Reload pro"),
			Map.entry("steel_calves", "Steel calves"),
			Map.entry("super_jump", "Super jump"),
			Map.entry("last_flame", "Last flame"),
			Map.entry("post_mortem_grenade", "Post-mortem grenade"),
			Map.entry("grenade_antigravity", "Anti-gravity grenade"),
			Map.entry("grenade_fragmentation", "Fragmentation grenade"),
			Map.entry("grenadeception", "Grenadeception"),
			Map.entry("grenade_reactive", "Reactive grenade"),
			Map.entry("grenade_knockback", "Knockback grenade"),
			Map.entry("grenade_smoke", "Smoke grenade"),
			Map.entry("incendiary_grenade", "Incendiary grenade"),
			Map.entry("knife_damage", "Sharp knife"),
			Map.entry("knife_speed", "Knife draw"),
			Map.entry("medical_knife", "Medical knife"),
			Map.entry("ricochet", "Ricochet"),
			Map.entry("headshot", "Headshot"),
			Map.entry("homing_bullets", "Homing bullets"),
			Map.entry("fire_bullets", "Fire bullets"),
			Map.entry("piercing_bullets", "Piercing bullets"),
			Map.entry("scope", "Scope"),
			Map.entry("auto_repair", "Auto repair"),
			Map.entry("local_boost", "Local boost"),
			Map.entry("multiplied_boost", "Multiplied boost"),
			Map.entry("charged_shot", "Charged shot"),
			Map.entry("dash", "Dash"),
			Map.entry("dash_impact", "Impact dash"),
			Map.entry("fire_dash", "Fire dash"),
			Map.entry("clone", "Clone"),
			Map.entry("explosive_clone", "Explosive clone"),
			Map.entry("armed_clone", "Armed clone"),
			Map.entry("voodoo_clone", "Voodoo clone"),
			Map.entry("excitement", "Excitement"),
			Map.entry("grapple", "Grappling hook"),
			Map.entry("sharp_grapple", "Sharp grapple"),
			Map.entry("helmet", "Helmet"),
			Map.entry("cooling", "Fire armor"),
			Map.entry("fire_absorption", "Fire absorption"),
			Map.entry("will_to_live", "Will to live"),
			Map.entry("omniscient", "Omniscient"),
			Map.entry("running_rage", "Running rage"),
			Map.entry("repairer", "Repairer"),
			Map.entry("reset", "Reset"),
			Map.entry("in_my_sights", "In my sights"),
			Map.entry("slam", "Slam"),
			Map.entry("slide", "Slide"),
			Map.entry("illegal_cleats", "Illegal cleats"),
			Map.entry("teleport_disc", "Teleport disc"),
			Map.entry("piercing_gaze", "Piercing gaze"),
			Map.entry("flying_magazine", "Flying magazine"),
			Map.entry("ice_pick", "Ice pick"),
			Map.entry("throwing_knife", "Throwing knife"),
			Map.entry("stock_knife", "Stock knife"),
			Map.entry("equivalent_exchange", "Equivalent exchange"),
			Map.entry("shotgun", "Shotgun"),
			Map.entry("laser", "Laser"),
			Map.entry("grenade_launcher_upgrade", "Grenade launcher"),
			Map.entry("sticky_grenade", "Sticky grenade"),
			Map.entry("extra_choice", "Expanded choice"),
			Map.entry("aim_ready", "Ready aim"),
			Map.entry("red_mark", "Red mark"),
			Map.entry("glass_cannon", "Glass cannon"),
			Map.entry("trigger_discipline", "Trigger discipline"),
			Map.entry("tactical_slide", "Tactical slide"),
			Map.entry("chambered_round", "Chambered round"),
			Map.entry("ghost_ammo", "Ghost ammunition"),
			Map.entry("recoil_motor", "Recoil motor"),
			Map.entry("remote_detonator", "Remote detonator"),
			Map.entry("cryo_grenade", "Cryogenic grenade"),
			Map.entry("cryo_armor", "Cryo armor"),
			Map.entry("cryo_absorption", "Cryo absorption"),
			Map.entry("bomb_suit", "Bomb disposal"),
			Map.entry("swap_grenade", "Swap grenade"),
			Map.entry("grenade_sonar", "Explosive sonar"),
			Map.entry("double_dash", "Double dash"),
			Map.entry("pendulum_grapple", "Pendulum grapple"),
			Map.entry("dynamic_landing", "Dynamic landing"),
			Map.entry("air_brake", "Air brake"),
			Map.entry("clone_swap", "Clone swap"),
			Map.entry("victory_shield", "Victory shield"),
			Map.entry("adaptive_armor", "Adaptive plate"),
			Map.entry("emergency_extraction", "Emergency extraction"),
			Map.entry("thermal_purge", "Thermal purge"),
			Map.entry("ammo_armor", "Ammunition armor"),
			Map.entry("team_link", "Team link"),
			Map.entry("second_chance", "Second chance"),
			Map.entry("reserve_card", "Reserved card"),
			Map.entry("specialization", "Specialization"),
			Map.entry("joker", "Joker"),
			Map.entry("upgrade_recycling", "Upgrade recycling"),
			Map.entry("flash", "Flash")
	);

	/**
	 * French descriptions used by localizedDescription. These are the texts players see; the
	 * shorter descriptions passed to ALL are only the fallback. Several entries differ from those
	 * in ALL, for example glass_cannon, ghost_ammo and fire_absorption, so changing the wording an
	 * upgrade shows means changing it here.
	 */
	private static final Map<String, String> FR_DESCRIPTIONS = Map.ofEntries(
			Map.entry("rapid_fire", "Augmente la cadence de tir."),
			Map.entry("sharp_bullets", "Augmente les dégâts des balles."),
			Map.entry("bullet_speed", "Augmente la vitesse des projectiles."),
			Map.entry("laser_sight", "Réduit la dispersion."),
			Map.entry("multishot", "Ajoute des projectiles à chaque tir."),
			Map.entry("explosive_bullets", "Les balles explosent à l'impact."),
			Map.entry("bullet_fragments", "Les impacts projettent des éclats."),
			Map.entry("heavy_bullets", "Ajoute de la gravité mais augmente les dégâts."),
			Map.entry("life_steal", "Rend une partie des dégâts infligés."),
			Map.entry("healing_bullets", "Chaque balle touchant un allié lui rend 3 PV."),
			Map.entry("crit_chance", "Augmente les chances de critique."),
			Map.entry("crit_power", "Augmente les dégâts critiques."),
			Map.entry("insurance", "Les dernières balles du chargeur sont critiques."),
			Map.entry("magazine", "Augmente la taille du chargeur."),
			Map.entry("sniper", "Les tirs lointains infligent plus de dégâts."),
			Map.entry("regeneration", "Régénère progressivement la vie."),
			Map.entry("health_boost", "Augmente la vie maximale."),
			Map.entry("reload_pro", "Réduit le temps de rechargement."),
			Map.entry("steel_calves", "Augmente la vitesse de déplacement."),
			Map.entry("super_jump", "Augmente la hauteur de saut."),
			Map.entry("last_flame", "Explose à la mort."),
			Map.entry("post_mortem_grenade", "Lâche une grenade à la mort."),
			Map.entry("grenade_antigravity", "Supprime la gravité des grenades."),
			Map.entry("grenade_fragmentation", "Ajoute des éclats à l'explosion."),
			Map.entry("grenadeception", "L'explosion libère d'autres grenades."),
			Map.entry("grenade_reactive", "Explose au premier contact."),
			Map.entry("grenade_knockback", "Augmente la poussée de l'explosion."),
			Map.entry("grenade_smoke", "Aveugle les joueurs proches."),
			Map.entry("incendiary_grenade", "L'explosion allume les blocs autour."),
			Map.entry("knife_damage", "Augmente les dégâts du couteau."),
			Map.entry("knife_speed", "Réduit le temps nécessaire pour sortir le couteau."),
			Map.entry("medical_knife", "Un kill au couteau soigne complètement."),
			Map.entry("ricochet", "Les balles rebondissent sur les surfaces."),
			Map.entry("headshot", "Les tirs à la tête infligent davantage de dégâts."),
			Map.entry("homing_bullets", "Les balles poursuivent les ennemis."),
			Map.entry("fire_bullets", "Les balles enflamment la cible."),
			Map.entry("piercing_bullets", "Les balles peuvent traverser un bloc."),
			Map.entry("scope", "Permet de zoomer."),
			Map.entry("auto_repair", "Ajoute une potion réutilisable qui rend 20 PV."),
			Map.entry("local_boost", "Compétence active : renforce les alliés proches."),
			Map.entry("multiplied_boost", "Le boost augmente avec le nombre d'alliés."),
			Map.entry("charged_shot", "Vide le chargeur à raison d'une balle par tick."),
			Map.entry("dash", "Compétence active : bondit vers l'avant."),
			Map.entry("dash_impact", "Le dash blesse les ennemis touchés."),
			Map.entry("fire_dash", "Le dash laisse des flammes derrière le joueur."),
			Map.entry("clone", "Envoie un leurre vers l'avant."),
			Map.entry("explosive_clone", "Le clone explose à l'impact."),
			Map.entry("armed_clone", "Le clone tire devant lui."),
			Map.entry("voodoo_clone", "Les dégâts du clone sont transmis au joueur."),
			Map.entry("excitement", "Bonus pendant les sept premières secondes."),
			Map.entry("grapple", "Compétence active : attire vers le point touché."),
			Map.entry("sharp_grapple", "Le grappin blesse les ennemis."),
			Map.entry("helmet", "Réduit les dégâts reçus à la tête."),
			Map.entry("cooling", "Donne résistance au feu et une armure cosmétique colorée."),
			Map.entry("fire_absorption", "En feu, renforce les balles aiguisées et transforme les tirs en balles de feu."),
			Map.entry("will_to_live", "Les dégâts augmentent quand la vie baisse."),
			Map.entry("omniscient", "Affiche la vie des autres joueurs."),
			Map.entry("running_rage", "Les dégâts augmentent avec la vitesse."),
			Map.entry("repairer", "Un kit de soin apparaît après un kill."),
			Map.entry("reset", "Un kill réinitialise les délais et le chargeur."),
			Map.entry("in_my_sights", "Les balles sont plus rapides en visant."),
			Map.entry("slam", "Compétence active : frappe le sol après une chute."),
			Map.entry("slide", "Débloque une compétence de glissade au sol."),
			Map.entry("illegal_cleats", "Tomber sur un joueur lui inflige des dégâts."),
			Map.entry("teleport_disc", "Ajoute un disque de téléportation sans dégâts à l'arrivée."),
			Map.entry("piercing_gaze", "Compétence active : révèle temporairement les adversaires."),
			Map.entry("flying_magazine", "Le rechargement tire un chargeur blessant."),
			Map.entry("ice_pick", "Augmente la portée du couteau."),
			Map.entry("throwing_knife", "Permet de lancer le couteau et de le récupérer."),
			Map.entry("stock_knife", "Couteau plus rapide mais moins puissant."),
			Map.entry("equivalent_exchange", "Sacrifie la moitié de la vie maximale mais soigne après chaque kill."),
			Map.entry("shotgun", "Ajoute le fusil à pompe à l'inventaire."),
			Map.entry("laser", "Ajoute le laser à l'inventaire."),
			Map.entry("grenade_launcher_upgrade", "Ajoute le lance-grenades à l'inventaire."),
			Map.entry("sticky_grenade", "Les grenades se collent au premier bloc touché."),
			Map.entry("extra_choice", "Propose 4 améliorations au lieu de 3."),
			Map.entry("aim_ready", "Le premier tir après recharge est précis et plus puissant."),
			Map.entry("red_mark", "Les dégâts révèlent brièvement la cible au lanceur."),
			Map.entry("glass_cannon", "Divise la vie maximale par deux. Après deux manches gagnées, les dégâts du gun sont multipliés par 1,75."),
			Map.entry("trigger_discipline", "Attendre entre les tirs augmente les dégâts jusqu'à x2."),
			Map.entry("tactical_slide", "La glissade recharge l'arme mais double son cooldown."),
			Map.entry("chambered_round", "Une recharge partielle conserve une balle critique en chambre."),
			Map.entry("ghost_ammo", "Donne 10, 20 ou 30 % de chance de ne pas consommer la balle."),
			Map.entry("recoil_motor", "Chaque tir propulse légèrement le tireur vers l'arrière."),
			Map.entry("remote_detonator", "Transforme la grenade lancée en détonateur à distance."),
			Map.entry("cryo_grenade", "L'explosion ralentit et fait glisser les joueurs touchés."),
			Map.entry("cryo_armor", "Immunise aux effets cryogéniques et équipe une armure cosmétique bleue."),
			Map.entry("cryo_absorption", "Sous froid, donne Vitesse I et transforme les tirs en balles cryogéniques."),
			Map.entry("bomb_suit", "Annule les dégâts de ses propres grenades."),
			Map.entry("swap_grenade", "Un impact direct échange la position du lanceur et de la cible."),
			Map.entry("grenade_sonar", "Révèle au lanceur les ennemis proches de l'explosion."),
			Map.entry("double_dash", "Ajoute une seconde charge de dash, rechargée successivement."),
			Map.entry("pendulum_grapple", "Une seconde activation permet de se balancer autour du grappin."),
			Map.entry("dynamic_landing", "Une chute suffisante donne une accélération à l'atterrissage."),
			Map.entry("air_brake", "S'accroupir en l'air freine brutalement le déplacement horizontal."),
			Map.entry("clone_swap", "Réutiliser Clone échange sa position avec celle du clone."),
			Map.entry("victory_shield", "Une élimination donne 30 points de bouclier permanent."),
			Map.entry("adaptive_armor", "S'adapte aux dégâts répétés mais fragilise contre les autres sources."),
			Map.entry("emergency_extraction", "Évite une mort par manche et téléporte sur un spawn sûr."),
			Map.entry("thermal_purge", "Dash et glissade éteignent et protègent brièvement du feu."),
			Map.entry("ammo_armor", "Un chargeur plein réduit de 10 % les dégâts reçus."),
			Map.entry("team_link", "Répartit 25 % des dégâts entre les alliés proches."),
			Map.entry("second_chance", "Sacrifie ce choix pour obtenir deux choix et une amélioration aléatoire au suivant."),
			Map.entry("reserve_card", "Permet, lors d'une manche de ton choix, de verrouiller une amélioration. Elle sera conservée pour le choix suivant."),
			Map.entry("specialization", "Rend une famille d'améliorations plus fréquente."),
			Map.entry("joker", "Augmente aléatoirement une amélioration possédée non maximale."),
			Map.entry("upgrade_recycling", "Sacrifie une amélioration possédée contre deux améliorations aléatoires."),
			Map.entry("flash", "Traverse le mur regardé à moins de trois blocs.")
	);

	/**
	 * English descriptions, the counterpart of FR_DESCRIPTIONS, with the same fallback to the
	 * description text in ALL.
	 */
	private static final Map<String, String> EN_DESCRIPTIONS = Map.ofEntries(
			Map.entry("rapid_fire", "Increases fire rate."),
			Map.entry("sharp_bullets", "Increases bullet damage."),
			Map.entry("bullet_speed", "Increases projectile speed."),
			Map.entry("laser_sight", "Reduces spread."),
			Map.entry("multishot", "Adds projectiles to each shot."),
			Map.entry("explosive_bullets", "Bullets explode on impact."),
			Map.entry("bullet_fragments", "Impacts release fragments."),
			Map.entry("heavy_bullets", "Adds gravity but increases damage."),
			Map.entry("life_steal", "Heals part of the damage dealt."),
			Map.entry("healing_bullets", "Each bullet hitting an ally restores 3 HP."),
			Map.entry("crit_chance", "Increases critical chance."),
			Map.entry("crit_power", "Increases critical damage."),
			Map.entry("insurance", "The last bullets in the magazine are critical."),
			Map.entry("magazine", "Increases magazine size."),
			Map.entry("sniper", "Long-range shots deal more damage."),
			Map.entry("regeneration", "Gradually regenerates health."),
			Map.entry("health_boost", "Increases maximum health."),
			Map.entry("reload_pro", "Reduces reload time."),
			Map.entry("steel_calves", "Increases movement speed."),
			Map.entry("super_jump", "Increases jump height."),
			Map.entry("last_flame", "Explodes on death."),
			Map.entry("post_mortem_grenade", "Drops a grenade on death."),
			Map.entry("grenade_antigravity", "Removes grenade gravity."),
			Map.entry("grenade_fragmentation", "Adds fragments to the explosion."),
			Map.entry("grenadeception", "The explosion releases more grenades."),
			Map.entry("grenade_reactive", "Explodes on first contact."),
			Map.entry("grenade_knockback", "Increases explosion knockback."),
			Map.entry("grenade_smoke", "Blinds nearby players."),
			Map.entry("incendiary_grenade", "The explosion ignites nearby blocks."),
			Map.entry("knife_damage", "Increases knife damage."),
			Map.entry("knife_speed", "Reduces knife draw time."),
			Map.entry("medical_knife", "A knife kill heals you fully."),
			Map.entry("ricochet", "Bullets bounce on surfaces."),
			Map.entry("headshot", "Headshots deal more damage."),
			Map.entry("homing_bullets", "Bullets chase enemies."),
			Map.entry("fire_bullets", "Bullets ignite the target."),
			Map.entry("piercing_bullets", "Bullets can pierce one block."),
			Map.entry("scope", "Allows zooming."),
			Map.entry("auto_repair", "Adds a reusable potion that restores 20 HP."),
			Map.entry("local_boost", "Active skill: buffs nearby allies."),
			Map.entry("multiplied_boost", "The boost scales with nearby allies."),
			Map.entry("charged_shot", "Empties the magazine at one bullet per tick."),
			Map.entry("dash", "Active skill: dashes forward."),
			Map.entry("dash_impact", "Dash damages touched enemies."),
			Map.entry("fire_dash", "Dash leaves fire behind the player."),
			Map.entry("clone", "Sends a decoy forward."),
			Map.entry("explosive_clone", "The clone explodes on impact."),
			Map.entry("armed_clone", "The clone shoots forward."),
			Map.entry("voodoo_clone", "Damage to the clone is reflected to the player."),
			Map.entry("excitement", "Bonus during the first seven seconds."),
			Map.entry("grapple", "Active skill: pulls you toward the grapple point."),
			Map.entry("sharp_grapple", "The grappling hook damages enemies."),
			Map.entry("helmet", "Reduces headshot damage received."),
			Map.entry("cooling", "Grants fire resistance and colored cosmetic armor."),
			Map.entry("fire_absorption", "While burning, strengthens sharp bullets and turns shots into fire bullets."),
			Map.entry("will_to_live", "Damage increases as health gets lower."),
			Map.entry("omniscient", "Shows other players' health."),
			Map.entry("running_rage", "Damage increases with speed."),
			Map.entry("repairer", "A healing kit appears after a kill."),
			Map.entry("reset", "A kill resets cooldowns and magazine."),
			Map.entry("in_my_sights", "Bullets are faster while aiming."),
			Map.entry("slam", "Active skill: slams the ground after a fall."),
			Map.entry("slide", "Unlocks an independent ground slide skill."),
			Map.entry("illegal_cleats", "Falling onto a player damages them."),
			Map.entry("teleport_disc", "Adds a teleport disc with no landing damage."),
			Map.entry("piercing_gaze", "Active skill: temporarily reveals enemies."),
			Map.entry("flying_magazine", "Reloading fires a damaging magazine."),
			Map.entry("ice_pick", "Increases knife range."),
			Map.entry("throwing_knife", "Allows throwing and retrieving the knife."),
			Map.entry("stock_knife", "Faster but weaker knife."),
			Map.entry("equivalent_exchange", "Sacrifices half max health but heals after each kill."),
			Map.entry("shotgun", "Adds the shotgun to the inventory."),
			Map.entry("laser", "Adds the laser to the inventory."),
			Map.entry("grenade_launcher_upgrade", "Adds the grenade launcher to the inventory."),
			Map.entry("sticky_grenade", "Grenades stick to the first block they touch."),
			Map.entry("extra_choice", "Offers 4 upgrades instead of 3."),
			Map.entry("aim_ready", "The first shot after reloading is accurate and stronger."),
			Map.entry("red_mark", "Damage briefly reveals the target to its attacker."),
			Map.entry("glass_cannon", "Halves maximum health. After winning two rounds, gun damage is multiplied by 1.75."),
			Map.entry("trigger_discipline", "Waiting between shots increases damage up to x2."),
			Map.entry("tactical_slide", "Sliding reloads the gun but doubles its cooldown."),
			Map.entry("chambered_round", "A partial reload keeps one critical round chambered."),
			Map.entry("ghost_ammo", "Grants a 10, 20 or 30% chance not to consume ammunition."),
			Map.entry("recoil_motor", "Every shot slightly propels the shooter backwards."),
			Map.entry("remote_detonator", "Turns the thrown grenade into a remote detonator."),
			Map.entry("cryo_grenade", "The explosion slows players and makes them slide."),
			Map.entry("cryo_armor", "Grants immunity to cryogenic effects and equips blue cosmetic armor."),
			Map.entry("cryo_absorption", "While exposed to cold, grants Speed I and turns shots into cryogenic bullets."),
			Map.entry("bomb_suit", "Negates damage from your own grenades."),
			Map.entry("swap_grenade", "A direct hit swaps the thrower and target positions."),
			Map.entry("grenade_sonar", "Reveals enemies close to the explosion to the thrower."),
			Map.entry("double_dash", "Adds a second dash charge that recharges sequentially."),
			Map.entry("pendulum_grapple", "A second activation lets you swing around the grapple point."),
			Map.entry("dynamic_landing", "A sufficient fall grants a speed burst on landing."),
			Map.entry("air_brake", "Crouching in midair sharply reduces horizontal movement."),
			Map.entry("clone_swap", "Using Clone again swaps positions with your clone."),
			Map.entry("victory_shield", "An elimination grants 30 permanent shield points."),
			Map.entry("adaptive_armor", "Adapts to repeated damage but weakens against other sources."),
			Map.entry("emergency_extraction", "Avoids one death per round and teleports to safety."),
			Map.entry("thermal_purge", "Dashing and sliding extinguish and briefly protect from fire."),
			Map.entry("ammo_armor", "A full magazine reduces incoming damage by 10%."),
			Map.entry("team_link", "Shares 25% of incoming damage with nearby allies."),
			Map.entry("second_chance", "Sacrifices this choice for two choices and one random upgrade next time."),
			Map.entry("reserve_card", "During a round of your choice, lock an upgrade so it remains available for the following choice."),
			Map.entry("specialization", "Makes one upgrade family appear more often."),
			Map.entry("joker", "Randomly levels up one owned non-maxed upgrade."),
			Map.entry("upgrade_recycling", "Sacrifices an owned upgrade for two random upgrades."),
			Map.entry("flash", "Passes through the wall targeted within three blocks.")
	);

	/**
	 * Each entry gives id, fallback name, fallback description and maximum level. The id is both
	 * the scoreboard objective name and the key into the four text maps. The name becomes the
	 * objective's display name when ensureObjective creates it. The maximum bounds the registry's
	 * setLevel and stops canOffer once it is reached. List order sets the order used by
	 * applyAllToPlayer, applyAllToGun and resetObjectives, and the candidate order before
	 * drawChoices shuffles.
	 */
	public static final List<GameUpgrade> ALL = List.of(
			upgrade("rapid_fire", "Tir rapide", "Augmente la cadence de tir.", 3),
			upgrade("sharp_bullets", "Balles aiguisées", "Augmente les dégâts des balles.", 4),
			upgrade("bullet_speed", "Balles rapides", "Augmente la vitesse des projectiles.", 4),
			upgrade("laser_sight", "Viseur laser", "Réduit la dispersion.", 1),
			upgrade("multishot", "Tir multiple", "Ajoute des projectiles à chaque tir.", 2),
			upgrade("explosive_bullets", "Balles explosives", "Les balles explosent à l'impact.", 1),
			upgrade("bullet_fragments", "Éclats de balles", "Les impacts projettent des éclats.", 3),
			upgrade("heavy_bullets", "Balles lourdes", "Ajoute de la gravité mais augmente les dégâts.", 1),
			upgrade("life_steal", "Vol de vie", "Rend une partie des dégâts infligés.", 2),
			upgrade("healing_bullets", "Balles soignantes", "Chaque balle touchant un allié lui rend 3 PV.", 1),
			upgrade("crit_chance", "La chancla", "Augmente les chances de critique.", 2),
			upgrade("crit_power", "Meilleures critiques", "Augmente les dégâts critiques.", 2),
			upgrade("insurance", "Assurance", "Les dernières balles du chargeur sont critiques.", 1),
			upgrade("magazine", "Extension de chargeur", "Augmente la taille du chargeur.", 3),
			upgrade("sniper", "Sniper", "Les tirs lointains infligent plus de dégâts.", 1),
			upgrade("regeneration", "Régénération", "Régénère progressivement la vie.", 3),
			upgrade("health_boost", "Boost de vie", "Augmente la vie maximale.", 5),
			upgrade("reload_pro", "Pro du rechargement", "Réduit le temps de rechargement.", 2),
			upgrade("steel_calves", "Mollets d'acier", "Augmente la vitesse de déplacement.", 3),
			upgrade("super_jump", "Super saut", "Augmente la hauteur de saut.", 2),
			upgrade("last_flame", "Dernière flamme", "Explose à la mort.", 1),
			upgrade("post_mortem_grenade", "Grenade post mortem", "Lâche une grenade à la mort.", 1),
			upgrade("grenade_antigravity", "Grenade anti-gravité", "Supprime la gravité des grenades.", 1),
			upgrade("grenade_fragmentation", "Grenade à fragmentation", "Ajoute des éclats à l'explosion.", 1),
			upgrade("grenadeception", "Grenadeception", "L'explosion libère d'autres grenades.", 3),
			upgrade("grenade_reactive", "Grenade réactive", "Explose au premier contact.", 1),
			upgrade("grenade_knockback", "Grenade répulsive", "Augmente la poussée de l'explosion.", 2),
			upgrade("grenade_smoke", "Grenade fumigène", "Aveugle les joueurs proches.", 1),
			upgrade("incendiary_grenade", "Grenade incendiaire", "L'explosion allume les blocs autour.", 1),
			upgrade("knife_damage", "Couteau pointu", "Augmente les dégâts du couteau.", 2),
			upgrade("knife_speed", "À couteau sorti", "Réduit le temps nécessaire pour sortir le couteau.", 2),
			upgrade("medical_knife", "Couteau médical", "Un kill au couteau soigne complètement.", 1),
			upgrade("ricochet", "Ricochet", "Les balles rebondissent sur les surfaces.", 3),
			upgrade("headshot", "Pleine tête", "Les tirs à la tête infligent davantage de dégâts.", 2),
			upgrade("homing_bullets", "Balles autoguidées", "Les balles poursuivent les ennemis.", 1),
			upgrade("fire_bullets", "Balles de feu", "Les balles enflamment la cible.", 1),
			upgrade("piercing_bullets", "Balles perçantes", "Les balles peuvent traverser un bloc.", 1),
			upgrade("scope", "Viseur", "Permet de zoomer.", 1),
			upgrade("auto_repair", "Auto réparation", "Ajoute une potion réutilisable qui rend 20 PV.", 1),
			upgrade("local_boost", "Boost local", "Compétence active : renforce les alliés proches.", 2),
			upgrade("multiplied_boost", "Boost multiplié", "Le boost augmente avec le nombre d'alliés.", 1),
			upgrade("charged_shot", "Tir chargé", "Vide le chargeur à raison d'une balle par tick.", 1),
			upgrade("dash", "Dash", "Compétence active : bondit vers l'avant.", 1),
			upgrade("dash_impact", "Dash percutant", "Le dash blesse les ennemis touchés.", 1),
			upgrade("fire_dash", "Dash de feu", "Le dash laisse des flammes derrière le joueur.", 1),
			upgrade("clone", "Clone", "Envoie un leurre vers l'avant.", 1),
			upgrade("explosive_clone", "Clone explosif", "Le clone explose à l'impact.", 1),
			upgrade("armed_clone", "Clone armé", "Le clone tire devant lui.", 1),
			upgrade("voodoo_clone", "Clone vaudou", "Les dégâts du clone sont transmis au joueur.", 1),
			upgrade("excitement", "Excitation", "Bonus pendant les sept premières secondes.", 1),
			upgrade("grapple", "Grappin", "Compétence active : attire vers le point touché.", 1),
			upgrade("sharp_grapple", "Grappin aiguisé", "Le grappin blesse les ennemis.", 1),
			upgrade("helmet", "Casque", "Réduit les dégâts reçus à la tête.", 2),
			upgrade("cooling", "Armure de feu", "Donne résistance au feu et une armure cosmétique colorée.", 1),
			upgrade("fire_absorption", "Absorption ardente", "En feu, améliore les balles aiguisées et incendiaires.", 1),
			upgrade("will_to_live", "Rage de vivre", "Les dégâts augmentent quand la vie baisse.", 2),
			upgrade("omniscient", "Omniscient", "Affiche la vie des autres joueurs.", 1),
			upgrade("running_rage", "Rage de courir", "Les dégâts augmentent avec la vitesse.", 2),
			upgrade("repairer", "Réparateur", "Un kit de soin apparaît après un kill.", 1),
			upgrade("reset", "Reset", "Un kill réinitialise les délais et le chargeur.", 1),
			upgrade("in_my_sights", "Je t'ai en mire", "Les balles sont plus rapides en visant.", 1),
			upgrade("slam", "Slam", "Compétence active : frappe le sol après une chute.", 1),
			upgrade("slide", "Glissade", "Débloque une compétence de glissade au sol.", 1),
			upgrade("illegal_cleats", "Crampons non réglementés", "Tomber sur un joueur lui inflige des dégâts.", 1),
			upgrade("teleport_disc", "Disque de téléportation", "Ajoute un disque de téléportation sans dégâts à l'arrivée.", 1),
			upgrade("piercing_gaze", "Regard perçant", "Compétence active : révèle temporairement les adversaires.", 1),
			upgrade("flying_magazine", "Chargeur volant", "Le rechargement tire un chargeur blessant.", 1),
			upgrade("ice_pick", "Pic à glace", "Augmente la portée du couteau.", 1),
			upgrade("throwing_knife", "Couteau de lancer", "Permet de lancer le couteau et de le récupérer.", 1),
			upgrade("stock_knife", "Couteau de crosse", "Couteau plus rapide mais moins puissant.", 1),
			upgrade("equivalent_exchange", "Échange équivalent", "Sacrifie la moitié de la vie maximale mais soigne après chaque kill.", 1),
			upgrade("shotgun", "Fusil à pompe", "Ajoute le fusil à pompe à l'inventaire.", 1),
			upgrade("laser", "Laser", "Ajoute le laser à l'inventaire.", 1),
			upgrade("grenade_launcher_upgrade", "Lance-grenades", "Ajoute le lance-grenades à l'inventaire.", 1),
			upgrade("sticky_grenade", "Grenade collante", "Les grenades se collent au premier bloc touché.", 1),
			upgrade("extra_choice", "Choix élargi", "Propose 4 améliorations au lieu de 3.", 1),
			upgrade("aim_ready", "Mise en joue", "Le premier tir après recharge est précis et plus puissant.", 1),
			upgrade("red_mark", "Marque rouge", "Les dégâts révèlent brièvement la cible au lanceur.", 1),
			upgrade("glass_cannon", "Canon de verre", "Vie divisée par deux ; dégâts du gun x1,75 après deux manches gagnées.", 1),
			upgrade("trigger_discipline", "Doigt sur la détente", "Attendre entre les tirs augmente les dégâts jusqu'à x2.", 1),
			upgrade("tactical_slide", "Glissade tactique", "La glissade recharge l'arme mais double son cooldown.", 1),
			upgrade("chambered_round", "Balle chambrée", "Une recharge partielle conserve une balle critique en chambre.", 1),
			upgrade("ghost_ammo", "Munition fantôme", "Chance de ne pas consommer les munitions.", 3),
			upgrade("recoil_motor", "Recul moteur", "Chaque tir propulse légèrement le tireur vers l'arrière.", 1),
			upgrade("remote_detonator", "Détonateur à distance", "Permet de déclencher la grenade à distance.", 1),
			upgrade("cryo_grenade", "Grenade cryogénique", "Ralentit et fait glisser les joueurs touchés.", 1),
			upgrade("cryo_armor", "Armure anti-cryo", "Immunise aux effets cryogéniques.", 1),
			upgrade("cryo_absorption", "Absorption cryogénique", "Convertit le froid subi en vitesse et en balles cryogéniques.", 1),
			upgrade("bomb_suit", "Démineur", "Annule les dégâts de ses propres grenades.", 1),
			upgrade("swap_grenade", "Grenade de permutation", "Échange les positions sur un impact direct.", 1),
			upgrade("grenade_sonar", "Sonar explosif", "Révèle les ennemis proches de l'explosion.", 1),
			upgrade("double_dash", "Double dash", "Ajoute une seconde charge de dash.", 1),
			upgrade("pendulum_grapple", "Grappin pendulaire", "Permet de se balancer autour du grappin.", 1),
			upgrade("dynamic_landing", "Réception dynamique", "Accélère après une chute suffisante.", 1),
			upgrade("air_brake", "Frein aérien", "S'accroupir en l'air freine le joueur.", 1),
			upgrade("clone_swap", "Échange avec le clone", "Réutiliser Clone échange les positions.", 1),
			upgrade("victory_shield", "Bouclier de victoire", "Une élimination donne 30 de bouclier.", 1),
			upgrade("adaptive_armor", "Plaque adaptative", "S'adapte aux dégâts répétés.", 1),
			upgrade("emergency_extraction", "Extraction d'urgence", "Évite une mort par manche.", 1),
			upgrade("thermal_purge", "Purge thermique", "Dash et glissade éteignent le joueur.", 1),
			upgrade("ammo_armor", "Armure de munitions", "Réduit les dégâts avec un chargeur plein.", 1),
			upgrade("team_link", "Lien d'équipe", "Répartit les dégâts entre alliés proches.", 1),
			upgrade("second_chance", "Deuxième chance", "Donne trois améliorations au prochain choix.", 1),
			upgrade("reserve_card", "Carte en réserve", "Verrouille une amélioration lors du choix voulu et conserve-la pour le suivant.", 1),
			upgrade("specialization", "Spécialisation", "Favorise une famille d'améliorations.", 1),
			upgrade("joker", "Joker", "Améliore aléatoirement une amélioration possédée.", 1),
			upgrade("upgrade_recycling", "Recyclage d'amélioration", "Échange une amélioration contre deux aléatoires.", 1),
			upgrade("flash", "Flash", "Traverse le mur regardé à courte portée.", 1)
	);

	/**
	 * Private constructor: the class has only static members and the nested record.
	 */
	private UpgradeRegistry() {
	}

	/**
	 * Standard offer of three upgrades; drawChoices does the filtering and weighting.
	 */
	public static List<GameUpgrade> drawThree(ServerPlayer player, RandomGenerator random) {
		return drawChoices(player, random, 3);
	}

	/**
	 * Returns up to count distinct upgrades for the player in random order, taken from the
	 * upgrades that canOffer accepts. Upgrades in the player's specialization category go into the
	 * pool three times, so they are three times as likely to come up early. The returned list is
	 * new and mutable, and it is shorter than count when fewer distinct candidates exist.
	 */
	public static List<GameUpgrade> drawChoices(ServerPlayer player, RandomGenerator random, int count) {
		// canOffer drops swap_grenade, maxed upgrades and those whose prerequisitesMet check
		// fails.
		List<GameUpgrade> eligible = ALL.stream().filter(upgrade -> upgrade.canOffer(player)).toList();
		// When nothing is eligible, every upgrade except swap_grenade becomes a candidate again,
		// including maxed ones and those with unmet prerequisites, so the caller still receives
		// choices.
		if (eligible.isEmpty()) {
			eligible = ALL.stream().filter(upgrade -> !"swap_grenade".equals(upgrade.id())).toList();
		}
		// The pool holds references to the same upgrade objects, with repeats for weighted ones.
		List<GameUpgrade> pool = new ArrayList<>();
		// The specialization is a category string kept in the player's persistent data. A missing
		// key gives the empty string, which turns weighting off, and only the four values returned
		// by category can ever match.
		String specialization = player.getPersistentData().getStringOr("up_gun_specialization", "");
		for (GameUpgrade upgrade : eligible) {
			pool.add(upgrade);
			// Two extra copies give triple weight. For example, 10 eligible upgrades of which 3
			// are grenades, with specialization grenade, give a pool of 16 entries, 9 of them
			// grenades.
			if (!specialization.isEmpty() && specialization.equals(category(upgrade.id()))) {
				pool.add(upgrade);
				pool.add(upgrade);
			}
		}
		// Collections.shuffle is given a java.util.Random seeded from the caller's generator, so a
		// seeded generator reproduces the same draw.
		Collections.shuffle(pool, new Random(random.nextLong()));
		// The capacity is only a size hint; a negative count makes this constructor throw.
		List<GameUpgrade> result = new ArrayList<>(Math.min(count, pool.size()));
		for (GameUpgrade upgrade : pool) {
			// Repeated copies of a weighted upgrade are skipped, so one offer never shows the same
			// upgrade twice; the extra copies only move an upgrade earlier in the shuffled order.
			if (!result.contains(upgrade)) {
				result.add(upgrade);
			}
			// The size check comes after the add, so a non-empty pool yields at least one upgrade
			// even when count is zero.
			if (result.size() >= count)
				break;
		}
		return result;
	}

	/**
	 * Sorts an upgrade id into knife, grenade, weapon or player by substring and exact-name tests,
	 * tried in that order, for specialization weighting. Anything unmatched, including unknown
	 * ids, is player.
	 */
	public static String category(String id) {
		// The id is resolved first, so fire_armor is sorted as cooling.
		String lower = resolveId(id);
		// Checked first, so every id containing knife is knife whatever else it contains, for
		// example throwing_knife and stock_knife.
		if (lower.contains("knife"))
			return "knife";
		// grenade_launcher_upgrade is excluded here and matches none of the weapon tests below, so
		// it ends up in player. bomb_suit has no keyword and is listed by name.
		if ((lower.contains("grenade") && !lower.equals("grenade_launcher_upgrade")) || lower.equals("bomb_suit"))
			return "grenade";
		// Substring tests catch whole families: shot matches multishot, charged_shot, headshot and
		// shotgun, and laser matches laser_sight. Ids without a matching substring, such as
		// ghost_ammo or glass_cannon, need an exact entry.
		if (lower.contains("bullet") || lower.contains("shot") || lower.contains("laser") || lower.contains("gun")
				|| lower.contains("rapid") || lower.contains("crit") || lower.contains("magazine")
				|| lower.contains("sniper") || lower.contains("ricochet") || lower.contains("headshot")
				|| lower.contains("homing") || lower.contains("scope") || lower.contains("insurance")
				|| lower.equals("in_my_sights") || lower.equals("aim_ready")
				|| lower.equals("trigger_discipline") || lower.equals("chambered_round")
				|| lower.equals("ghost_ammo") || lower.equals("recoil_motor")
				|| lower.equals("ammo_armor") || lower.equals("glass_cannon"))
			return "weapon";
		// Examples that land here: dash, clone, sharp_grapple, ice_pick, remote_detonator and
		// cooling.
		return "player";
	}

	/**
	 * Rewrites the upgrade state of one gun stack. Any enchantments on it are removed first; of
	 * the catalogue only scope and in_my_sights then write to the stack, as boolean flags in its
	 * custom data, so repeated calls do not stack effects.
	 */
	public static void applyAllToGun(ServerPlayer player, ItemStack gun) {
		gun.remove(DataComponents.ENCHANTMENTS);
		// Every upgrade is visited, so a flag written earlier is overwritten with false once its
		// level drops to 0.
		for (GameUpgrade upgrade : ALL)
			upgrade.applyToGun(player, gun);
	}

	/**
	 * Pushes every upgrade's player effect, then refreshes each gun stack in the inventory, so
	 * attributes, armor and gun flags follow the scoreboard. Because the health_boost entry always
	 * sets max health and refills health, each call also heals the player fully.
	 */
	public static void applyAllToPlayer(ServerPlayer player) {
		for (GameUpgrade upgrade : ALL)
			upgrade.applyToPlayer(player);
		// Every slot of the inventory container is scanned; stacks are changed in place.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			// Guns are recognised by item type alone.
			if (stack.is(UpGunModItems.GUNITEM.get()))
				applyAllToGun(player, stack);
		}
	}

	/**
	 * Deletes and recreates the objective of every catalogued upgrade. Removing an objective drops
	 * all scores held in it, so afterwards every player's level of every upgrade is 0. The
	 * munition objective written by the magazine upgrade is left alone.
	 */
	public static void resetObjectives(Scoreboard scoreboard) {
		for (GameUpgrade upgrade : ALL) {
			Objective old = scoreboard.getObjective(upgrade.id());
			if (old != null)
				scoreboard.removeObjective(old);
			// Recreated with the catalogue name as display name, so a renamed entry in ALL takes
			// effect here.
			upgrade.ensureObjective(scoreboard);
		}
	}

	/**
	 * Reads a player's level from the objective named by the resolved id. Unknown ids give 0. For
	 * a known id whose objective is missing, the objective is created first, so reads work on a
	 * fresh scoreboard. The raw score is returned without clamping to the maximum level.
	 */
	public static int level(ServerPlayer player, String id) {
		// Resolving first lets callers pass the alias or mixed case: Fire_Armor reads the cooling
		// objective.
		String resolvedId = resolveId(id);
		Objective objective = player.getScoreboard().getObjective(resolvedId);
		if (objective == null) {
			// Only catalogued ids get an objective; for any other id the second lookup stays null.
			find(resolvedId).ifPresent(upgrade -> upgrade.ensureObjective(player.getScoreboard()));
			objective = player.getScoreboard().getObjective(resolvedId);
		}
		// getOrCreatePlayerScore adds a score entry for the player when none exists, so even a
		// read leaves a score of 0 behind.
		return objective == null ? 0 : player.getScoreboard().getOrCreatePlayerScore(player, objective).get();
	}

	/**
	 * Decides whether an upgrade may be offered given the player's other levels and the server
	 * state. The id is compared as given, without resolveId, so callers pass the canonical
	 * lowercase id, as canOffer does. Special cases come first; only ids with no special case
	 * reach PREREQUISITES, and an id with no entry there has no requirement.
	 */
	public static boolean prerequisitesMet(ServerPlayer player, String id) {
		// Offered only outside free-for-all and only while a teammate is online.
		if ("healing_bullets".equals(id))
			return !UpGunGameManager.isFreeForAll() && hasOnlineTeammate(player);
		// cryo_grenade and incendiary_grenade exclude each other, as do cryo_armor and cooling:
		// owning one side keeps the other out of offers. The registry's setLevel applies the same
		// pairs when a level is written.
		if ("cryo_grenade".equals(id))
			return level(player, "incendiary_grenade") <= 0;
		if ("incendiary_grenade".equals(id))
			return level(player, "cryo_grenade") <= 0;
		if ("cryo_armor".equals(id))
			return level(player, "cooling") <= 0;
		if ("cooling".equals(id))
			return level(player, "cryo_armor") <= 0;
		// Joker needs a target: an owned, non-meta upgrade below its maximum. For example
		// rapid_fire at 2 of 3 qualifies, while health_boost at 5 of 5 does not.
		if ("joker".equals(id))
			return ALL.stream().anyMatch(upgrade -> !isMetaUpgrade(upgrade.id())
					&& upgrade.getLevel(player) > 0 && upgrade.getLevel(player) < upgrade.maxLevel());
		// Recycling needs at least one owned non-meta upgrade to give up; unlike joker, a maxed
		// one counts.
		if ("upgrade_recycling".equals(id))
			return ALL.stream().anyMatch(upgrade -> !isMetaUpgrade(upgrade.id()) && upgrade.getLevel(player) > 0);
		// equivalent_exchange and glass_cannon both need health_boost at 2 or more and exclude
		// each other; applyToPlayer halves max health for either.
		if ("equivalent_exchange".equals(id))
			return level(player, "health_boost") >= 2 && level(player, "glass_cannon") <= 0;
		if ("glass_cannon".equals(id))
			return level(player, "health_boost") >= 2 && level(player, "equivalent_exchange") <= 0;
		// thermal_purge needs at least one of dash or slide.
		if ("thermal_purge".equals(id))
			return level(player, "dash") > 0 || level(player, "slide") > 0;
		// Both need an online teammate, and multiplied_boost also needs local_boost.
		if ("team_link".equals(id) || "multiplied_boost".equals(id))
			return hasOnlineTeammate(player)
					&& (!"multiplied_boost".equals(id) || level(player, "local_boost") > 0);
		// One-level rule: the required upgrade must be owned at level 1 or more.
		String prerequisite = PREREQUISITES.get(id);
		return prerequisite == null || level(player, prerequisite) > 0;
	}

	/**
	 * Upgrades that change the draw rather than the gun or player; joker and upgrade_recycling
	 * skip them when looking for targets. The set is built again on each call.
	 */
	private static boolean isMetaUpgrade(String id) {
		return Set.of("joker", "upgrade_recycling", "second_chance", "reserve_card",
				"specialization", "extra_choice").contains(id);
	}

	/**
	 * True when another online player shares the player's team. A player with no team, or with no
	 * server attached, has no teammates.
	 */
	public static boolean hasOnlineTeammate(ServerPlayer player) {
		if (player.getTeam() == null || player.getServer() == null)
			return false;
		// Teams are compared by reference and the player itself is skipped, so a team of one gives
		// false.
		return player.getServer().getPlayerList().getPlayers().stream()
				.anyMatch(other -> other != player && other.getTeam() == player.getTeam());
	}

	/**
	 * Brings the player's levels back in line with the exclusion and dependency rules, writing
	 * levels only; call applyAllToPlayer afterwards for effects to follow. The prerequisitesMet
	 * rules that depend on teammates, and those for joker, upgrade_recycling, thermal_purge and
	 * healing_bullets, are not applied here.
	 */
	public static void enforcePrerequisites(ServerPlayer player) {
		// When both sides are owned, incendiary_grenade is kept over cryo_grenade, and cooling
		// over cryo_armor.
		if (level(player, "cryo_grenade") > 0 && level(player, "incendiary_grenade") > 0)
			setLevel(player, "cryo_grenade", 0);
		if (level(player, "cryo_armor") > 0 && level(player, "cooling") > 0)
			setLevel(player, "cryo_armor", 0);
		// With both equivalent_exchange and glass_cannon set and health_boost at 2 or more, this
		// check clears equivalent_exchange, and the next one then keeps glass_cannon because
		// equivalent_exchange is already 0. With health_boost below 2, both are cleared.
		if (level(player, "equivalent_exchange") > 0
				&& (level(player, "health_boost") < 2 || level(player, "glass_cannon") > 0))
			setLevel(player, "equivalent_exchange", 0);
		if (level(player, "glass_cannon") > 0
				&& (level(player, "health_boost") < 2 || level(player, "equivalent_exchange") > 0))
			setLevel(player, "glass_cannon", 0);
		// Runs after the pair checks so that a base cleared above takes its dependents with it in
		// the same call: cryo_armor dropped in favour of cooling also drops cryo_absorption.
		for (Map.Entry<String, String> entry : PREREQUISITES.entrySet()) {
			if (level(player, entry.getKey()) > 0 && level(player, entry.getValue()) <= 0)
				setLevel(player, entry.getKey(), 0);
		}
	}

	/**
	 * Looks up a catalogued upgrade by id after resolveId; empty when none matches.
	 */
	public static Optional<GameUpgrade> find(String id) {
		String resolvedId = resolveId(id);
		// The first match in ALL is returned.
		return ALL.stream().filter(upgrade -> upgrade.id().equalsIgnoreCase(resolvedId)).findFirst();
	}

	/**
	 * Validates and writes a level. Raising one side of an exclusive pair first zeroes the other
	 * side. Dependents of an upgrade set to 0 are left in place for enforcePrerequisites to clear.
	 * For example, setLevel with Fire_Armor and 1 resolves to cooling, zeroes cryo_armor, writes 1
	 * and returns true.
	 */
	public static boolean setLevel(ServerPlayer player, String id, int level) {
		String resolvedId = resolveId(id);
		Optional<GameUpgrade> upgrade = find(resolvedId);
		// Returns false and writes nothing for an unknown id or a level outside 0 to the upgrade's
		// maximum.
		if (upgrade.isEmpty() || level < 0 || level > upgrade.get().maxLevel())
			return false;
		// Writing 0 never touches the exclusive partner.
		if (level > 0) {
			String incompatible = switch (resolvedId) {
				case "cryo_grenade" -> "incendiary_grenade";
				case "incendiary_grenade" -> "cryo_grenade";
				case "cryo_armor" -> "cooling";
				case "cooling" -> "cryo_armor";
				default -> null;
			};
			// The partner is written through the record's setLevel directly, so this step does not
			// run the switch again.
			if (incompatible != null)
				find(incompatible).ifPresent(other -> other.setLevel(player, 0));
		}
		// For magazine this also writes the munition objective, as the record's setLevel shows.
		upgrade.get().setLevel(player, level);
		return true;
	}

	/**
	 * Returns literal text, not a translatable component, so the language is fixed for the player
	 * the component is built for.
	 */
	public static Component localizedName(ServerPlayer player, GameUpgrade upgrade) {
		return Component.literal(localized(player, upgrade, FR_NAMES, EN_NAMES, upgrade.name().getString()));
	}

	/**
	 * Same lookup as localizedName but over the description maps, falling back to the catalogue
	 * description.
	 */
	public static Component localizedDescription(ServerPlayer player, GameUpgrade upgrade) {
		return Component.literal(localized(player, upgrade, FR_DESCRIPTIONS, EN_DESCRIPTIONS,
				upgrade.description().getString()));
	}

	/**
	 * Picks the French or English map by UpGunText.french for the player and falls back to the
	 * given text when the id is missing.
	 */
	private static String localized(ServerPlayer player, GameUpgrade upgrade, Map<String, String> fr,
			Map<String, String> en, String fallback) {
		return (UpGunText.french(player) ? fr : en).getOrDefault(upgrade.id(), fallback);
	}

	/**
	 * Normalises an id for lookups: null becomes the empty string, surrounding spaces are trimmed,
	 * and letters are lowercased with Locale.ROOT so the result does not depend on the server's
	 * default locale. The alias fire_armor maps to cooling, whose English display name is Fire
	 * armor.
	 */
	public static String resolveId(String id) {
		String resolved = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
		return "fire_armor".equals(resolved) ? "cooling" : resolved;
	}

	/**
	 * Every catalogue entry is built here, so all upgrades share the score-backed behaviour of
	 * ScoreUpgrade.
	 */
	private static GameUpgrade upgrade(String id, String name, String description, int maxLevel) {
		return new ScoreUpgrade(id, name, description, maxLevel);
	}

	/**
	 * Score-backed upgrade: displayName and text are the fallback name and description, and the
	 * level lives in the scoreboard objective named id. As a record, two instances with equal
	 * fields are equal.
	 */
	private record ScoreUpgrade(String id, String displayName, String text, int maxLevel) implements GameUpgrade {
		/**
		 * swap_grenade is never offered, neither here nor in the fallback of drawChoices; it can
		 * still be written through setLevel. Otherwise an upgrade is offered while it is below its
		 * maximum and prerequisitesMet holds.
		 */
		@Override
		public boolean canOffer(ServerPlayer player) {
			return !"swap_grenade".equals(id) && getLevel(player) < maxLevel
					&& UpgradeRegistry.prerequisitesMet(player, id);
		}

		/**
		 * Fallback name from the catalogue, shown when the language maps lack this id.
		 */
		@Override
		public Component name() {
			return Component.literal(displayName);
		}

		@Override
		public Component description() {
			return Component.literal(text);
		}

		/**
		 * Goes through the registry so the objective is created when missing.
		 */
		@Override
		public int getLevel(ServerPlayer player) {
			return UpgradeRegistry.level(player, id);
		}

		/**
		 * Writes the score with no range check; the bounds and exclusive pairs are applied only by
		 * the registry's setLevel, so callers of this method check the level themselves.
		 */
		@Override
		public void setLevel(ServerPlayer player, int level) {
			// The objective is looked up by the raw id; ids in ALL are already lowercase.
			Objective objective = player.getScoreboard().getObjective(id);
			if (objective == null) {
				ensureObjective(player.getScoreboard());
				objective = player.getScoreboard().getObjective(id);
			}
			// The player's score entry is created if absent and set to level.
			player.getScoreboard().getOrCreatePlayerScore(player, objective).set(level);
			// The magazine level is also copied into the munition objective, created here when no
			// game or reload has made it yet.
			if (id.equals("magazine") && player.getScoreboard().getObjective("munition") == null)
				player.getScoreboard().addObjective("munition", ObjectiveCriteria.DUMMY, Component.literal("Ammo"), ObjectiveCriteria.RenderType.INTEGER, false, null);
			// The munition score is set to the magazine level, replacing whatever it held.
			if (id.equals("magazine"))
				player.getScoreboard().getOrCreatePlayerScore(player, player.getScoreboard().getObjective("munition"))
						.set(level);
		}

		/**
		 * Only scope and in_my_sights leave a mark on the gun: a boolean in its custom data,
		 * written as false at level 0. Every other id returns without touching the stack.
		 */
		@Override
		public void applyToGun(ServerPlayer player, ItemStack gun) {
			int level = getLevel(player);
			if (id.equals("scope")) {
				// CustomData.update sets the stack's custom data to an updated copy, keeping the
				// other keys.
				CustomData.update(DataComponents.CUSTOM_DATA, gun,
						tag -> tag.putBoolean("up_gun_scope", level > 0));
				return;
			}
			if (id.equals("in_my_sights")) {
				CustomData.update(DataComponents.CUSTOM_DATA, gun,
						tag -> tag.putBoolean("up_gun_in_my_sights", level > 0));
				return;
			}
		}

		/**
		 * Sets this upgrade's player effect from its current level. health_boost, steel_calves and
		 * super_jump write their attribute base value at every level, so level 0 restores the base
		 * value; the five armor ids all redraw the same cosmetic armor.
		 */
		@Override
		public void applyToPlayer(ServerPlayer player) {
			int level = getLevel(player);
			if (id.equals("health_boost")) {
				// Base 100 plus a bonus per level: 25, 50, 100, 150 and 200 for levels 1 to 5; any
				// other level, including 0, adds nothing.
				double maxHealth = 100.0 + switch (level) {
					case 1 -> 25.0;
					case 2 -> 50.0;
					case 3 -> 100.0;
					case 4 -> 150.0;
					case 5 -> 200.0;
					default -> 0.0;
				};
				// Either trade-off halves the total. For example, level 3 with glass_cannon gives
				// (100 + 100) * 0.5 = 100, and level 0 with equivalent_exchange gives 50.
				if (UpgradeRegistry.level(player, "equivalent_exchange") > 0
						|| UpgradeRegistry.level(player, "glass_cannon") > 0)
					maxHealth *= 0.5;
				player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
				// Health is refilled to the new maximum, read back through getMaxHealth so
				// modifiers on the attribute count.
				player.setHealth(player.getMaxHealth());
			} else if (id.equals("steel_calves")) {
				// The speed value comes from UpgradeEffects.movementSpeed, computed from the
				// player rather than from this local level.
				player.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(UpgradeEffects.movementSpeed(player));
			} else if (id.equals("super_jump")) {
				// Linear in the level from 0.42: level 1 gives 0.50 and level 2 gives 0.58.
				player.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.42 + level * 0.08);
			} else if (id.equals("helmet") || id.equals("cooling") || id.equals("cryo_armor")
					|| id.equals("fire_absorption") || id.equals("cryo_absorption")) {
				// applyCosmeticArmor reads all five levels itself, so the result is the same
				// whichever of these ids calls it; during applyAllToPlayer it runs five times.
				UpgradeRegistry.applyCosmeticArmor(player);
			}
		}

		/**
		 * Creates a dummy integer objective named by id, with the catalogue name as display name,
		 * only when none exists, so repeated calls have no further effect.
		 */
		@Override
		public void ensureObjective(Scoreboard scoreboard) {
			if (scoreboard.getObjective(id) == null)
				scoreboard.addObjective(id, ObjectiveCriteria.DUMMY, Component.literal(displayName),
						ObjectiveCriteria.RenderType.INTEGER, false, null);
		}
	}

	/**
	 * Dresses the player in armor without attributes that shows upgrade state. cooling takes
	 * priority over cryo_armor when both are set. With helmet, the head piece is an iron helmet
	 * instead of a dyed leather one, and the matching absorption upgrade adds the enchantment
	 * glint to each piece.
	 */
	public static void applyCosmeticArmor(ServerPlayer player) {
		boolean cooling = level(player, "cooling") > 0;
		boolean cryoArmor = level(player, "cryo_armor") > 0;
		boolean fireAbsorption = level(player, "fire_absorption") > 0;
		boolean cryoAbsorption = level(player, "cryo_absorption") > 0;
		boolean helmet = level(player, "helmet") > 0;
		// Each dyedLeather call passes its own RGB value; the glint follows fire_absorption in
		// this set.
		if (cooling) {
			player.setItemSlot(EquipmentSlot.FEET, dyedLeather(Items.LEATHER_BOOTS, 0x245BFF, fireAbsorption));
			player.setItemSlot(EquipmentSlot.LEGS, dyedLeather(Items.LEATHER_LEGGINGS, 0xC62828, fireAbsorption));
			player.setItemSlot(EquipmentSlot.CHEST, dyedLeather(Items.LEATHER_CHESTPLATE, 0xF57C00, fireAbsorption));
			player.setItemSlot(EquipmentSlot.HEAD, helmet
					? cosmeticIronHelmet(fireAbsorption)
					: dyedLeather(Items.LEATHER_HELMET, 0xFDD835, fireAbsorption));
		} else if (cryoArmor) {
			// Same layout as the cooling set with its own dye values, the glint following
			// cryo_absorption.
			player.setItemSlot(EquipmentSlot.FEET, dyedLeather(Items.LEATHER_BOOTS, 0x071B3A, cryoAbsorption));
			player.setItemSlot(EquipmentSlot.LEGS, dyedLeather(Items.LEATHER_LEGGINGS, 0x174F8A, cryoAbsorption));
			player.setItemSlot(EquipmentSlot.CHEST, dyedLeather(Items.LEATHER_CHESTPLATE, 0x4FA9DD, cryoAbsorption));
			player.setItemSlot(EquipmentSlot.HEAD, helmet
					? cosmeticIronHelmet(cryoAbsorption)
					: dyedLeather(Items.LEATHER_HELMET, 0xD9F4FF, cryoAbsorption));
		} else {
			// With neither armor upgrade, leather and chainmail are removed from feet, legs and
			// chest, and any other armor there is kept.
			clearIfCosmetic(player, EquipmentSlot.FEET);
			clearIfCosmetic(player, EquipmentSlot.LEGS);
			clearIfCosmetic(player, EquipmentSlot.CHEST);
			// The head slot gets no type check: whatever was worn there is replaced by the iron
			// helmet or an empty stack.
			player.setItemSlot(EquipmentSlot.HEAD, helmet ? cosmeticIronHelmet(false) : ItemStack.EMPTY);
		}
	}

	/**
	 * Adds chainmail pieces cumulatively from the feet up as stage grows: stage 1 gives boots, 2
	 * adds leggings, 3 the chestplate, and 4 or more the helmet. Stage 0 or below changes nothing,
	 * and no piece is removed here; applyCosmeticArmor without an armor upgrade clears them again.
	 */
	public static void applyChargedShotArmor(ServerPlayer player, int stage) {
		if (stage >= 1)
			player.setItemSlot(EquipmentSlot.FEET, cosmeticChainmail(Items.CHAINMAIL_BOOTS));
		if (stage >= 2)
			player.setItemSlot(EquipmentSlot.LEGS, cosmeticChainmail(Items.CHAINMAIL_LEGGINGS));
		if (stage >= 3)
			player.setItemSlot(EquipmentSlot.CHEST, cosmeticChainmail(Items.CHAINMAIL_CHESTPLATE));
		if (stage >= 4)
			player.setItemSlot(EquipmentSlot.HEAD, cosmeticChainmail(Items.CHAINMAIL_HELMET));
	}

	/**
	 * Builds a leather piece dyed with the given RGB value, with the glint when enchanted is true.
	 */
	private static ItemStack dyedLeather(Item item, int rgb, boolean enchanted) {
		ItemStack stack = new ItemStack(item);
		// An empty attribute-modifier component replaces the item's default armor values, so the
		// piece gives no protection and is purely visual.
		stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));
		// The glint override shows the enchanted shimmer without adding any enchantment.
		if (enchanted)
			stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		return stack;
	}

	/**
	 * Iron helmet with its armor attributes emptied, the visible sign of the helmet upgrade.
	 */
	private static ItemStack cosmeticIronHelmet(boolean enchanted) {
		ItemStack helmet = new ItemStack(Items.IRON_HELMET);
		helmet.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		if (enchanted)
			helmet.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		return helmet;
	}

	/**
	 * Chainmail piece without armor attributes, used by applyChargedShotArmor.
	 */
	private static ItemStack cosmeticChainmail(Item item) {
		ItemStack stack = new ItemStack(item);
		stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		return stack;
	}

	/**
	 * Empties the slot only when it holds one of the leather or chainmail item types this class
	 * hands out.
	 */
	private static void clearIfCosmetic(ServerPlayer player, EquipmentSlot slot) {
		ItemStack stack = player.getItemBySlot(slot);
		// The test goes by item type alone, so a leather or chainmail piece from anywhere else is
		// removed too.
		if (stack.is(Items.LEATHER_BOOTS) || stack.is(Items.LEATHER_LEGGINGS) || stack.is(Items.LEATHER_CHESTPLATE)
				|| stack.is(Items.LEATHER_HELMET) || stack.is(Items.CHAINMAIL_BOOTS)
				|| stack.is(Items.CHAINMAIL_LEGGINGS) || stack.is(Items.CHAINMAIL_CHESTPLATE)
				|| stack.is(Items.CHAINMAIL_HELMET))
			player.setItemSlot(slot, ItemStack.EMPTY);
	}

}
